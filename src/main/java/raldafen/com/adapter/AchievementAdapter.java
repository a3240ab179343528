/*
 * Binds a list of Product entries to achievement grid cells, each showing an English text, a
 * Vietnamese text and an image. The activity supplies the inflater and, once at construction, the
 * screen width used to shrink images on narrow screens. getView reuses a recycled cell through the
 * holder stored in its tag, so the view lookups run only when a cell is first inflated. The
 * useEnglish flag only picks which description getLabel and getItem return; the cells always show
 * both texts.
 */
package raldafen.com.adapter;

import android.app.Activity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import raldafen.com.R;
import raldafen.com.model.Product;

public final class AchievementAdapter extends BaseAdapter
{
    /**
     * Elements are cast to Product on every access, so a list holding any other type fails with
     * ClassCastException.
     */
    private List items;
    private int screenWidth;   
    private Activity activity;
    
    private boolean useEnglish;

	public AchievementAdapter(Activity activity, List items) 
	{
    	this.activity = activity;
    	this.items = items;
    	
    	// The width is read once, so a later rotation does not change the 480 threshold that
    	// getView applies.
    	Display display = activity.getWindowManager().getDefaultDisplay(); 
    	screenWidth = display.getWidth(); 
	}
	
	public final String getLabel(int index){
		return useEnglish ? ((Product) items.get(index)).getDescriptionEn() : ((Product) items.get(index)).getDescriptionVi() ;
	}
	
	public final void setItems(List items)
	{
		this.items = items;
		
		notifyDataSetChanged();
	}
	
	/**
	 * This only affects later getLabel and getItem calls; it does not trigger a refresh of the
	 * cells.
	 */
	public final void setUseEnglish(boolean useEnglish)
	{
		this.useEnglish = useEnglish;
	}

	@Override
    public final int getCount() {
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
		
		AchievementHolder holder;
		
		if(v == null)
	    {		
			holder = new AchievementHolder();
			v = inflater.inflate(R.layout.mgridview_archiment, null);
	        
	        holder.imageView = (ImageView) v.findViewById(R.id.img_archiment);
	        holder.enTextView = (TextView) v.findViewById(R.id.textarchiment_en);
	        holder.viTextView = (TextView) v.findViewById(R.id.textarchiment_vi);
	        
	        // Below 480 pixels, for example on a 320-wide screen, the icon height is fixed at 30
	        // pixels, and this is done only once per inflated cell.
	        if(screenWidth<480){
	        	holder.imageView.getLayoutParams().height = 30;
	        }
	        
	        v.setTag(holder);
	    }else{
	    	
	    	holder = (AchievementHolder) v.getTag();
	    }
	
	
        holder.enTextView.setText(((Product) items.get(index)).getDescriptionEn());
        holder.viTextView.setText(((Product) items.get(index)).getDescriptionVi());
        
        // Zero means no drawable; the image view is then cleared.
        if(((Product) items.get(index)).getImageResId()!=0)
        	holder.imageView.setImageResource(((Product) items.get(index)).getImageResId());
        else
        	holder.imageView.setImageDrawable(null);

        return v;
    }
}
