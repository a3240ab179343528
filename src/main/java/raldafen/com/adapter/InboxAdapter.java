/*
 * Lists messages as rows of sender, a short preview of the body and the time it was sent. Messages
 * are appended with addMessage and removed by position with removeMessage, and the list lives only
 * in memory. getView reuses rows through an InboxHolder in the view's tag. It inflates with the
 * LayoutInflater fetched once in the constructor.
 */
package raldafen.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import raldafen.com.R;
import raldafen.com.model.Message;
import raldafen.com.ui.FontManager;

/**
 * Inbox list adapter. Every item is a Message.
 */
public final class InboxAdapter extends BaseAdapter
{

  private List          messages = new ArrayList();
  private LayoutInflater inflater;
  protected Context     context;
  /**
   * Holds the row being bound and is replaced on every getView call.
   */
  private InboxHolder   holder;


  public InboxAdapter(Context paramContext) {
    this.context = paramContext;
    this.inflater = ((LayoutInflater) paramContext
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
  }


  public final void removeMessage(int paramInt) {
    // Removes by index, so every later message shifts down one position; an index outside the list
    // throws from List.remove.
    this.messages.remove(paramInt);
  }


  public final void addMessage(Message msg) {
    this.messages.add(msg);
  }


  public final int getCount() {
    return this.messages.size();
  }


  public final Object getItem(int paramInt) {
    // There is no bounds check here, so the position must lie within the list.
    return (Message) this.messages.get(paramInt);
  }


  public final long getItemId(int paramInt) {
    return 0L;
  }


  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {

    View v = null;

    if (paramView == null) {
      v = this.inflater.inflate(R.layout.inbox_list_row, null);
      this.holder = new InboxHolder();

      this.holder.userId = ((TextView) v.findViewById(R.id.userid));
      this.holder.content = ((TextView) v.findViewById(R.id.content));
      this.holder.time = ((TextView) v.findViewById(R.id.time));

      FontManager.getInstance().applyToTextViews(
          FontManager.verdanaFontPath, this.holder.userId,
          this.holder.time, this.holder.content);

      v.setTag(this.holder);
    } else {
      v = paramView;
      this.holder = (InboxHolder) paramView.getTag();
    }

    // A position at or past size() returns no view; the holder has already been prepared by then.
    if (this.messages.size() <= paramInt) {
      return null;
    }

    Message message = (Message) this.messages.get(paramInt);
    this.holder.userId.setText(message.getSender());
    String cont = message.getBody();
    // Bodies longer than 10 characters keep only their first 10, and "..." is added in every case.
    // For example, "Hello world!" becomes "Hello worl..." and "Hi" becomes "Hi...". getBody must
    // not return null, or length() throws.
    if (cont.length() > 10) {
      cont = cont.substring(0, 10);
    }
    cont = cont + "...";
    this.holder.content.setText(cont);

    Date date = message.getSentAt();
    // A new formatter is built for every row. It uses the device's default time zone and a
    // day/month/year with 24-hour time pattern; a message whose time did not parse shows none.
    DateFormat simpledateformat = new SimpleDateFormat(
        "dd/MM/yyyy HH:mm:ss");
    simpledateformat.setTimeZone(Calendar.getInstance().getTimeZone());
    String time = date == null ? "" : simpledateformat.format(date);
    this.holder.time.setText(time);

    return v;
  }
}
