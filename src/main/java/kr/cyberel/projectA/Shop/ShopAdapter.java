/*
 * Adapter that renders Shop rows with label, duration, date, first actor name, an uploader profile
 * image and a play or stop button chosen by each item's isPlaying flag. The list is supplied by
 * setArrayList and kept by reference, and getCount reads it rather than ArrayAdapter's own
 * storage, so appending to the caller's list and calling notifyDataSetChanged shows the new rows.
 * Button taps are forwarded to the registered ShopListener with the row's Shop.
 */
package kr.cyberel.projectA.Shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.Common.ImageDownloader;
import kr.cyberel.projectA.Data.Shop;
import kr.cyberel.projectA.Util.RecycleUtils;
import kr.cyberel.projectA.Util.Util;
import kr.cyberel.voice.R;

public class ShopAdapter extends ArrayAdapter<Shop>{

	public boolean isImageChange;
	/**
	 * Shared with the owning activity, not copied; the activity appends pages and changes
	 * isPlaying flags on these same objects.
	 */
	private ArrayList<Shop> adapterArrayList;
	private LayoutInflater inflater;
	private ShopListener shopListener;
	/**
	 * holder, cellTempData and itemView are scratch fields reset at the start of each getView call
	 * and hold no state between rows.
	 */
	private ViewHolder holder;
	private Shop cellTempData;
	private View itemView;
	private Context context;
    /**
     * Weak references to every inflated row, so recycle can walk them without keeping rows from
     * being collected; entries whose view has been collected yield null from get().
     */
    private List<WeakReference<View>> mRecyleList = new ArrayList<WeakReference<View>>();
    private ImageDownloader mDownload;
    
	public ShopAdapter(Context context) {
		// Resource 0 is passed because getView inflates its own row layout and the data never goes
		// into ArrayAdapter's internal list.
		super(context,0);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.mDownload = new ImageDownloader();
	}

	public void setShopListener(ShopListener shopListener) {
		this.shopListener = shopListener;
	}

	@Override
	public int getCount() {
		int cnt = 0;
	
		// A null or empty list gives 0 rows.
		if(adapterArrayList!=null&&adapterArrayList.size()>0)
		{
             cnt = adapterArrayList.size();
		}

		return (int)cnt;
	}

	
	public void setArrayList(ArrayList<Shop> adapterArrayList) {	
		this.adapterArrayList = adapterArrayList;	
	}

	/**
     * listView 리사이클 여기서 해준다
     */
    public void recycle() {
        for(WeakReference<View> ref : mRecyleList) {
        	RecycleUtils.recursiveRecycle(ref.get());
        }
    }
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		itemView = null;
		holder = null;	
		cellTempData = null;
		
	
		itemView = convertView;
		// New rows cache their child views in a ViewHolder stored as the tag; reused rows read it
		// back instead of calling findViewById again.
		if(itemView==null)
		{
			itemView = inflater.inflate(R.layout.vlist_detail_view, null);
			holder = new ViewHolder();
			
			holder.vLabel = (TextView)itemView.findViewById(R.id.vLabel);
			holder.vTime = (TextView)itemView.findViewById(R.id.vTime);
			holder.vRegdate = (TextView)itemView.findViewById(R.id.vRegdate);
			holder.vActor = (TextView)itemView.findViewById(R.id.vActor);
	
			holder.btnPlay = (Button)itemView.findViewById(R.id.btn_list_play);
			holder.btnStop = (Button)itemView.findViewById(R.id.btn_list_stop);
			holder.userProfile = (ImageView)itemView.findViewById(R.id.id_upload_user);
			
			itemView.setTag(holder);
			mRecyleList.add(new WeakReference<View>(itemView));
		}
		else
		{
			holder = (ViewHolder)itemView.getTag();
		}
		// The bounds check skips binding when the list has shrunk below the requested position,
		// returning the row unchanged.
		if(adapterArrayList!=null&&position < adapterArrayList.size())	
		{
			cellTempData = adapterArrayList.get(position);	
			holder.vLabel.setText(null);
			holder.vTime.setText(null);
			holder.vRegdate.setText(null);
			holder.vActor.setText(null);
			
			holder.vLabel.setText(cellTempData.label);
			holder.vTime.setText(cellTempData.duration+"'");
			holder.vRegdate.setText(cellTempData.reg_date+"");
			
			String[] actorArray = null;	
			// The actor field can hold several names joined by "@"; only the first is shown, e.g.
			// "A@B" shows "A". A value of "@" alone splits to an empty array and falls back to the
			// full text.
			if(cellTempData.actor!=null&&!Util.isEmpty(cellTempData.actor))
			{
				actorArray = cellTempData.actor.split("@");
			}
			if(actorArray!=null&&actorArray.length>0)
             holder.vActor.setText(actorArray[0]);
			else
			holder.vActor.setText(cellTempData.actor);
			
			
			// Same SKIN_COLOR to colour mapping as ShopActivity.set_skincolor, applied to the
			// label and duration text.
			int bg = R.color.bg1;
			switch(Common.SKIN_COLOR)  			
			{
			case 1:
				bg = R.color.bg1;
				break;
			case 2:
				bg = R.color.bg2;
				break;
			case 3:
				bg = R.color.bg3;
				break;
			case 4:
				bg = R.color.bg4;
				break;
			case 5:
				bg = R.color.bg5;
				break;
			}
			
			holder.vLabel.setTextColor(context.getResources().getColor(bg));
			holder.vTime.setTextColor(context.getResources().getColor(bg));
			
			// Both buttons are hidden before one is shown, so a recycled row never keeps the other
			// row's button.
			holder.btnPlay.setVisibility(View.GONE);
			holder.btnStop.setVisibility(View.GONE);			
			
			if(cellTempData.isPlaying==false) 
				holder.btnPlay.setVisibility(View.VISIBLE);
			else 
				holder.btnStop.setVisibility(View.VISIBLE);
			
			// Listeners are replaced on every bind, and the item is looked up by position when
			// clicked.
			holder.btnPlay.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {					
					shopListener.onShopPrePlayListener(adapterArrayList.get(position));
				}
			});			
			holder.btnStop.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					shopListener.onShopPreStopListener(adapterArrayList.get(position));														
				}
			});
			
			// Profile images are keyed by the uploader's usn as a string: a cached bitmap is set
			// directly, otherwise a 50 by 50 download into this ImageView is started.
			if(ImageDownloader.tempBitmapCache.containsKey(""+cellTempData.usn))
				holder.userProfile.setImageBitmap(ImageDownloader.tempBitmapCache.get(""+cellTempData.usn));			
			else
				mDownload.download(""+cellTempData.usn, holder.userProfile, 50, 50, ""+cellTempData.usn, null);

		}


		return itemView;
	}
	static class ViewHolder
	{
		TextView vLabel;
		TextView vTime;
		TextView vRegdate;
		TextView vActor;
		Button btnPlay;
		Button btnStop;
		public ImageView userProfile;
	}

	public static interface ShopListener
	{
		/**
		 * Called with the tapped row's Shop; ShopActivity counts the play and starts playback of
		 * its vsrl.
		 */
		public abstract void onShopPrePlayListener(Shop shopData);
		/**
		 * Called from the stop button; ShopActivity pauses playback regardless of which item is
		 * passed.
		 */
		public abstract void onShopPreStopListener(Shop shopData);
	}
}
