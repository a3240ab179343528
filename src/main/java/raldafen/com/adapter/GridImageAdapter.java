/*
 * Shows a grid of images taken from Status entries. Each status code is used as a drawable
 * resource id, and a code of zero leaves the cell empty. getItem and getLabel return the status
 * message rather than the image. The screen width is read once, and images are fixed at 30 pixels
 * high on screens narrower than 480 pixels.
 */
package raldafen.com.adapter;

import android.app.Activity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import raldafen.com.R;
import raldafen.com.model.Status;

public final class GridImageAdapter extends BaseAdapter
{
    private List items;
    private int screenWidth;   
    private Activity activity;

	public GridImageAdapter(Activity activity, List items) 
	{
    	this.items = items;
    	this.activity = activity;
    	
    	Display display = activity.getWindowManager().getDefaultDisplay(); 
    	screenWidth = display.getWidth(); 
	}
	
	/**
	 * Each element is cast to Status, so a list holding any other type fails here and in getView.
	 */
	public final String getLabel(int index){
        return ((Status) items.get(index)).getMessage();
    }
	
	public final void setItems(List items)
	{
		this.items = items;
		
		notifyDataSetChanged();
	}

	@Override
    public final int getCount() {
        // The list must not be null, because size is called without a check.
        return items.size();
    }
    
	@Override
    public final Object getItem(int index) {
        return getLabel(index);
    }
    
	@Override
    public final long getItemId(int index) {
        return 0;
    }
    
	@Override
    public final View getView(int index, View v, ViewGroup parent) 
    {
		LayoutInflater inflater = activity.getLayoutInflater();
		
		GridImageHolder holder;
		
		if(v == null)
	    {		
			holder = new GridImageHolder();
			v = inflater.inflate(R.layout.gridview_row, null);
	        
	        holder.imageView = (ImageView) v.findViewById(R.id.imageview1);
	        
	        // This is applied only when a cell is first inflated; recycled cells keep the height
	        // set then.
	        if(screenWidth<480){
	        	holder.imageView.getLayoutParams().height = 30;
	        }
	        
	        v.setTag(holder);
	    }else{
	    	
	    	holder = (GridImageHolder) v.getTag();
	    }
	
	
        // Zero means no drawable; the image view is then cleared.
        if(((Status) items.get(index)).getCode()!=0)
        	holder.imageView.setImageResource(((Status) items.get(index)).getCode());
        else
        	holder.imageView.setImageDrawable(null);

        return v;
    }
}
