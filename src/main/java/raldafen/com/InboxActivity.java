/*
 * Shows the user's inbox as a paged list and lets them read, reply to and delete messages through
 * the server connection. onStart requests page 0, and the server's answer comes back through
 * handleIntent as a "getMessageList" operation. That handler rebuilds the adapter from the JSON
 * array and shows or hides the paging buttons according to the total count. Tapping a row opens a
 * reply dialog and tells the server the message was read. A long press remembers the row so that
 * the context-menu delete can remove it both locally and on the server. Each message's server id
 * is carried in its type field.
 */
package raldafen.com;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raldafen.com.adapter.InboxAdapter;
import raldafen.com.adapter.SoundEffects;
import raldafen.com.core.GameContext;
import raldafen.com.model.Message;
import raldafen.com.net.request.ServerConnection;

/**
 * The activity showing the user's inbox messages	 
 */		
public class InboxActivity extends HeaderActivity 
	implements AdapterView.OnItemClickListener {

	private ListView messageList;
	/**
	 * Replaced by each "getMessageList" reply; it stays null until the first reply arrives.
	 */
	private InboxAdapter messageAdapter;
	/**
	 * Reset to 0 on every start; the paging listeners receive this activity.
	 */
	protected int currentPage = 0;
	/**
	 * Derived from the total message count at five messages per page.
	 */
	protected int pageCount = 0;
	/**
	 * Written when a context menu opens and read when its delete item is chosen.
	 */
	protected int selectedPosition = 0;	
	private Context context;
	protected int totalMessages = 0;
	
	@Override
	protected final String getReceiverActions() {
		return "raldafen.com.InboxActivity";
	}	
	
	@Override
	public final void goHome() {
		SoundEffects.getInstance().playClick();
		Intent intent = new Intent(InboxActivity.this, Main_Activity.class);
		startActivity(intent);
		
		finish();
	}		
	
	@Override
	public void onBackPressed(){
		Intent intent = new Intent(InboxActivity.this, Main_Activity.class);
		startActivity(intent);
		
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		
		context = this;
		
		// Setup the view
		addContent(R.layout.activity_inbox);
		
		// Setup the list view
		messageList = (ListView) findViewById(R.id.list);
		// Registering the list makes a long press build the delete context menu below.
		registerForContextMenu(messageList);
		messageList.setOnItemClickListener(InboxActivity.this);		
		
		// Setup the button	
		Button btn = (Button) findViewById(R.id.inbox_next_page);
		btn.setOnClickListener(new InboxNextPageListener(InboxActivity.this));
		
		// Setup the button	
		btn = (Button) findViewById(R.id.inbox_pre_page);
		btn.setOnClickListener(new InboxPrevPageListener(InboxActivity.this));		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The int passed to onMenuItemSelected is not the list row, so the pressed row is
		// remembered here.
		selectedPosition = info.position;
		menu.add(R.string.delete);			
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	 
	@Override
    public boolean onMenuItemSelected(int position, MenuItem item) {		
		Message message = (Message)messageAdapter.getItem(selectedPosition);
		if (message != null) {					
			// The row is removed from the adapter first, then the server is asked to delete it
			// using the id stored in its type field.
			messageAdapter.removeMessage(selectedPosition);
			messageAdapter.notifyDataSetChanged();
			
			// Goi server de xoa message 
			ServerConnection sc = ServerConnection.getInstance();
			String userid = GameContext.getInstance().getProgress().getId();
			sc.deleteMessage(userid, message.getType());
		}		
        
        return super.onMenuItemSelected(position, item);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
				
		// Kiem tra xem con ket noi hay ko
		ServerConnection sc = ServerConnection.getInstance();
		if (sc.isDisconnected()) {
			showConnectionClosedDialog();
			return;
		}
		
		// The progress dialog is hidden in handleIntent's finally once the list arrives, and each
		// start goes back to the first page.
		showProgressDialog();
		currentPage = 0;
		sc.requestMessageList(GameContext.getInstance().getProgress().getId(), 0);
	}	
	
	@Override
	public final void handleIntent(Intent intent) {
		if (!intent.getAction().equals("raldafen.com.InboxActivity")) {
			return;
		}
		
		String dataString = intent.getStringExtra("EXTENDED_STATUS_LOG");
		try {
			JSONObject json = new JSONObject(dataString);
			
			String action = json.getString("operation");
			if (action.equals("getMessageList")) {
				// A new adapter per reply drops the previous page's messages.
				messageAdapter = new InboxAdapter(this);
				
				JSONArray array = json.getJSONArray("data");
				totalMessages = json.getInt("total");
				
				// Five messages per page, e.g. a total of 12 gives ceil(2.4) = 3 pages, while 5
				// gives 1 and 0 gives 0, and both of those hide the paging buttons.
				pageCount = (int)Math.ceil(totalMessages / 5.0); 
				
				if (pageCount <= 1) {
					Button btn = (Button) findViewById(R.id.inbox_next_page);
					btn.setVisibility(View.INVISIBLE);
					
					btn = (Button) findViewById(R.id.inbox_pre_page);
					btn.setVisibility(View.INVISIBLE);
				} else {
					Button btn = (Button) findViewById(R.id.inbox_next_page);
					btn.setVisibility(View.VISIBLE);
					
					btn = (Button) findViewById(R.id.inbox_pre_page);
					btn.setVisibility(View.VISIBLE);
				}				
				
				for (int i = 0; i < array.length(); i++) {
					JSONObject message = array.getJSONObject(i);
					
					String from = message.getString("from");
					String content = message.getString("content");
					String time = message.getString("time");
					boolean read = message.getBoolean("read");
					
					String messageId = message.getString("_id");	
					
					Message msg = new Message();
					msg.setSender(from);
					msg.setBody(content);							

					// Server times are read as UTC with no zone suffix; a time that fails to parse
					// is logged and the message is still added without a sent time being set.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					format.setTimeZone(TimeZone.getTimeZone("UTC"));
					
					try {
						msg.setSentAt(format.parse(time));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					msg.setRead(read);
					
					// Dung setType de save bien id cua message
					msg.setType(messageId);
					
					messageAdapter.addMessage(msg);
				}
				
				// The adapter is attached only after every message is added, so the list redraws
				// once.
				messageList.setAdapter(messageAdapter);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// The progress dialog shown by onStart is hidden whether or not parsing succeeded.
			hideProgressDialog();
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView adapter, View view, int position, long id) {	
		// Taps before the first list reply has arrived do nothing.
		if (messageAdapter == null) {
			return;
		}
		
		Message message = (Message)messageAdapter.getItem(position);
		if (message == null) {
			return;
		}
		
		// Lay view cua thong bao tra loi
		LayoutInflater factory = LayoutInflater.from(context);
		final View dialogView = factory.inflate(R.layout.inbox_reply, null);
		
		((TextView) dialogView.findViewById(R.id.msg_from)).setText(R.string.from);
		((TextView) dialogView.findViewById(R.id.msg_traloi)).setText(R.string.reply);
		
		Button btn = (Button) dialogView.findViewById(R.id.reply_button_send);
		btn.setText(R.string.send);
		
		Button cancelBtn = (Button) dialogView.findViewById(R.id.reply_button_cancel);
		cancelBtn.setText(R.string.cancel);
		
		((TextView) dialogView.findViewById(R.id.msg_from_userid)).setText(" " + message.getSender());
		
		TextView time = (TextView) dialogView.findViewById(R.id.msg_reply_time);
		// Times are shown in the device's time zone; a message without a time shows none.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        format.setTimeZone(Calendar.getInstance().getTimeZone());
        
		String timeString = message.getSentAt() == null ? "" : format.format(message.getSentAt());
		time.setText(timeString);
		
		((TextView) dialogView.findViewById(R.id.msg_reply_detail)).setText(message.getBody());
		
		// Xem lai tin nhan roi goi xuong server
		ServerConnection server = ServerConnection.getInstance();
		// The server is told the message was read each time it is opened; the local read flag is
		// not changed here.
		server.readMessage(message.getType());
		
		// Hien dialog
		Dialog dialog = new Dialog(this, R.style.NewDialog);
		
		dialog.setContentView(dialogView);
		dialog.show();
		
		// The send listener gets the dialog view, the message and the dialog so it can reply and
		// then close it.
		btn.setOnClickListener(new InboxReplySendListener(this, dialogView, message, dialog));
		
		// Khi cam button thi cho dialog bien di
		InboxDismissListener listener = new InboxDismissListener(this, dialog);
		// Cancel only needs the dialog, which the listener closes.
		cancelBtn.setOnClickListener(listener);
	}	
}
