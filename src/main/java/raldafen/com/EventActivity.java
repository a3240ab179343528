/*
 * Shows news entries fetched from the server in the device's language and opens a detail dialog
 * for the tapped one. onStart requests the list, and handleIntent builds the adapter from the
 * getNewsList reply. A tap stores the entry in selectedNews and requests its content; the
 * getNewsContent reply fills that entry's description and shows the dialog. Every reply, even a
 * malformed one, hides the progress dialog.
 */
package raldafen.com;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import raldafen.com.adapter.EventListAdapter;
import raldafen.com.adapter.SoundEffects;
import raldafen.com.model.Event;
import raldafen.com.net.request.ServerConnection;

public class EventActivity extends HeaderActivity implements AdapterView.OnItemClickListener {

	protected ListView newsListView;
	protected EventListAdapter newsAdapter;

	/**
	 * Entry whose content was last requested; the getNewsContent reply is applied to it and
	 * ignored while it is null.
	 */
	protected Event selectedNews = null;

	protected Context context;

	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, Main_Activity.class));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addContent(R.layout.activityevent);

		context = this;

		newsListView = (ListView) findViewById(R.id.listevent);

		newsListView.setOnItemClickListener(this);
	}


	@Override
	protected void onStart() {
		super.onStart();

		String language = Locale.getDefault().getLanguage();
		if (ServerConnection.getInstance().isDisconnected()){
			showConnectionClosedDialog();
		}else{
			showProgressDialog();
			ServerConnection.getInstance().requestNewsList(language);
		}
	}

	@Override
	protected final String getReceiverActions() {
		return "raldafen.com.EventActivity";
	}

	@Override
	public final void handleIntent(Intent intent) {
		String action = intent.getAction();

		if (action.equals(getReceiverActions())){
			String data = intent.getStringExtra("EXTENDED_STATUS_LOG");

			try {
				JSONObject json = new JSONObject(data);

				String op = json.getString("operation");

				if (op.equals("getNewsList")){
					// A new adapter is built for each reply, so the list is replaced rather than
					// appended.
					newsAdapter = new EventListAdapter(this);

					JSONArray arr = json.getJSONArray("data");

					for (int i = 0; i < arr.length(); i++){
						JSONObject item = arr.getJSONObject(i);

						String title = item.getString("title");
						String newsid = item.getString("_id");
						String time = item.getString("time");
						boolean isHot = item.getBoolean("isHot");

						Event news = new Event();

						// The time is read as UTC with no zone suffix. If parsing fails the entry
						// has no date, and the dialog then shows an empty time.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

						try {
							news.setDate(sdf.parse(time));
						} catch (ParseException e) {
							e.printStackTrace();
						}

						news.setName(title);
						// The entry's _id is kept in the category field; onItemClick sends it back
						// to request the content.
						news.setCategory(newsid);
						news.setActive(isHot);

						newsAdapter.addEvent(news);
					}

					newsListView.setAdapter(newsAdapter);
				}else if (op.equals("getNewsContent")){
					if (selectedNews != null){
						String content = json.getString("content");

						selectedNews.setDescription(content);

						Event news = selectedNews;

						if (selectedNews != null) {
							View detailView = LayoutInflater.from(EventActivity.this).inflate(R.layout.news_detail, null);

							TextView txtTitle = (TextView) detailView.findViewById(R.id.news_detail_title);
							TextView txtTime = (TextView) detailView.findViewById(R.id.news_detail_time);
							TextView txtContent = (TextView) detailView.findViewById(R.id.news_detail_content);
							Button ok = (Button) detailView.findViewById(R.id.news_detail_exit);

							txtContent.setMovementMethod(new ScrollingMovementMethod());
							txtTitle.setText(news.getName());
							SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy");
							// Shown as dd/MM/yyyy in the device's time zone, so the day can differ
							// from the UTC day; an event without a date shows none.
							displayFormat.setTimeZone(Calendar.getInstance().getTimeZone());

							txtTime.setText(news.getDate() == null ? "" : displayFormat.format(news.getDate()));
							txtContent.setText(news.getDescription());

							// The dialog is passed to EventDialogDismissListener so the OK button
							// can close it.
							Dialog detailDialog = new Dialog(this, R.style.NewDialog);
							detailDialog.setContentView(detailView);
							detailDialog.show();

							ok.setOnClickListener(new EventDialogDismissListener(this, detailDialog));
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}finally{
				hideProgressDialog();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// Taps are ignored until the list has loaded.
		if (newsAdapter != null){
			selectedNews = (Event) newsAdapter.getItem(position);

			if (selectedNews != null){
				showProgressDialog();
				String language = Locale.getDefault().getLanguage();
				ServerConnection.getInstance().requestNewsContent(selectedNews.getCategory(), language);
			}
		}
	}

	@Override
	public final void goHome() {
		SoundEffects.getInstance();
		SoundEffects.playClick();

		startActivity(new Intent(this, Main_Activity.class));
		finish();
	}
}
