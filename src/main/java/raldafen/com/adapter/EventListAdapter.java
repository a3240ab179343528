/*
 * Shows Event entries as rows with a name and a dd/MM/yyyy date. Callers append events with
 * addEvent, which does not call notifyDataSetChanged, so the list view sees new entries only on
 * its next refresh. getView inflates a row once, applies the Verdana font to both text views and
 * keeps their references in a tag holder for recycled rows.
 */
package raldafen.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import raldafen.com.R;
import raldafen.com.model.Event;
import raldafen.com.ui.FontManager;

public final class EventListAdapter extends BaseAdapter
{
	protected Context context;
	private List events = new ArrayList();
	
	private LayoutInflater inflater;
	/**
	 * This field is shared across calls and overwritten by each getView, so it always refers to
	 * the row bound last.
	 */
	protected EventRowHolder holder;

	public EventListAdapter(Context context) 
	{ 
		this.context = context;
		
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public final void addEvent(Event event)
	{
		events.add(event);
	}
	
	@Override
	public final int getCount() {
		return events.size();
	}

	@Override
	public final Object getItem(int position) {
		return events.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		View row = convertView;
		
		if(row == null) {

			row = inflater.inflate(R.layout.event_list_row, null);
			
			holder = new EventRowHolder();
			holder.titleView = (TextView) row.findViewById(R.id.event_title);
			holder.timeView = (TextView) row.findViewById(R.id.event_time);
						
			//Applying font
			FontManager.getInstance().applyToTextViews(FontManager.verdanaFontPath, holder.titleView, holder.timeView);

			row.setTag(holder);
		
		} else {
			
			holder = (EventRowHolder) row.getTag();
		}
		
		if(events.size()<=position){
			return null;
		}
		
		//Showing data
		Event event = (Event) events.get(position);
		holder.titleView.setText(event.getName());
		
		Date date = event.getDate();
		
		// A new formatter is made for each row, using the device's default time zone, so the day
		// shown changes at local midnight rather than UTC midnight.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
		simpleDateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
		
		// An event whose time did not parse has no date and shows none.
		String dateString = date == null ? "" : simpleDateFormat.format(date);
		holder.timeView.setText(dateString);
		
		return row;
	}


}
