/*
 * Binds a list of Recommend entries to rows inflated from vlist_detail_view. Each row shows the
 * label, duration, registration date and actor, plus either a play or a stop button depending on
 * the entry's isPlaying flag. Button taps go to a RecommListener set by the caller, which receives
 * the entry at that row's position. The data lives in a list set through setArrayList, not in the
 * ArrayAdapter's own storage, and getCount reads that list. Each newly inflated row is held by a
 * weak reference so that recycle() can pass it to RecycleUtils.
 */
package kr.cyberel.projectA.vlist;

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
import kr.cyberel.projectA.Data.Recommend;
import kr.cyberel.projectA.Util.RecycleUtils;
import kr.cyberel.voice.R;

/**
 * Recomm 어댑터
 * 
 */
public class RecommAdapter extends ArrayAdapter<Recommend> {

	/**
	 * May be null; getCount then returns 0 and getView leaves the rows unbound.
	 */
	private ArrayList<Recommend> adapterArrayList;
	private Recommend cellTempData;

	/**
	 * Scratch state shared across getView calls and cleared at the top of each call.
	 */
	private ViewHolder holder;
	private View itemView;

	/**
	 * Each inflated row, once, for recycle().
	 */
	private List<WeakReference<View>> mRecyleList = new ArrayList<WeakReference<View>>();

	private LayoutInflater inflater;

	private Context context;

	private RecommListener recommListener;

	/**
	 * Receives the entry whose play or stop button was tapped.
	 */
	public interface RecommListener {

		void onRecommPrePlayListener(Recommend playTempRec);

		void onRecommPreStopListener(Recommend playTempRec);
	}

	public RecommAdapter(Context context) {
		super(context, 0);
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setRecommListener(RecommListener recommListener) {
		this.recommListener = recommListener;
	}

	@Override
	public int getCount() {
		int cnt = 0;
		if (adapterArrayList != null && adapterArrayList.size() > 0) {
			cnt = adapterArrayList.size();
		}
		return cnt;
	}

	/**
	 * 
	 * 바인딩할 어레이 리스트를 설정한다
	 * 
	 * @param adapterArrayList
	 */
	public void setArrayList(ArrayList<Recommend> adapterArrayList) {
		this.adapterArrayList = adapterArrayList;
	}

	public void recycle() {
		for (WeakReference<View> v : mRecyleList) {
			// v.get() yields null for any row that has already been garbage-collected.
			RecycleUtils.recursiveRecycle(v.get());
		}
	}

	// bind the row elements
	public View getView(final int position, View convertView, ViewGroup parent) {

		itemView = null;
		holder = null;
		cellTempData = null;

		itemView = convertView;

		if (itemView == null) {
			// Using the inflater to create a View from the custom layout (v)
			itemView = inflater.inflate(R.layout.vlist_detail_view, null);

			// Create the "ViewHolder"
			// Fill the ViewHolder's properties with the layout vlist_detail_view.xml's widgets ID's
			holder = new ViewHolder();
			holder.vLabel = (TextView) itemView.findViewById(R.id.vLabel);
			holder.vTime = (TextView) itemView.findViewById(R.id.vTime);
			holder.vRegdate = (TextView) itemView.findViewById(R.id.vRegdate);
			holder.vActor = (TextView) itemView.findViewById(R.id.vActor);
			holder.btnPlay = (Button) itemView.findViewById(R.id.btn_list_play);
			holder.btnStop = (Button) itemView.findViewById(R.id.btn_list_stop);
			holder.userImageView = (ImageView) itemView.findViewById(R.id.id_upload_user);

			itemView.setTag(holder);
			// Only freshly inflated rows are added, so each view is listed once no matter how
			// often it is rebound.
			mRecyleList.add(new WeakReference<View>(itemView));
		} else {
			// CONVERTVIEW ISNT NULL, SO WE DONT NEED TO INFLATE IT AGAIN, JUST GET IT FROM THE TAG
			holder = (ViewHolder) itemView.getTag();
		}

		// 검증
		if (adapterArrayList != null) { // null이 아니고
			if (position < adapterArrayList.size()) { // position이 internal list size보다 작을때만.

				cellTempData = adapterArrayList.get(position);

				// Every field is reset before new values are set, so a reused row keeps nothing
				// from its previous entry. The user image is hidden each time.
				holder.userImageView.setVisibility(View.GONE);

				holder.vLabel.setText(null);
				holder.vTime.setText(null);
				holder.vRegdate.setText(null);
				holder.vActor.setText(null);

				holder.vLabel.setText(cellTempData.label);
				// The duration gets an apostrophe suffix; for example, 3 is shown as 3'.
				holder.vTime.setText(cellTempData.duration + "'");
				holder.vRegdate.setText(cellTempData.reg_date + "");
				holder.vActor.setText(cellTempData.actor);

				//스킨 색상설정
				
				int textColor = R.color.bg1;
				switch (Common.SKIN_COLOR) {
				case 1:
					textColor = R.color.bg1;
					break;
				case 2:
					textColor = R.color.bg2;
					break;
				case 3:
					textColor = R.color.bg3;
					break;
				case 4:
					textColor = R.color.bg4;
					break;
				case 5:
					textColor = R.color.bg5;
					break;

				default:
					break;
				}

				holder.vLabel.setTextColor(context.getResources().getColor(textColor));
				holder.vTime.setTextColor(context.getResources().getColor(textColor));

				// Both buttons are hidden first and then exactly one is shown, so a recycled row
				// never shows both.
				holder.btnPlay.setVisibility(View.GONE);
				holder.btnStop.setVisibility(View.GONE);

				if (!cellTempData.isPlaying) {
					holder.btnPlay.setVisibility(View.VISIBLE);
				} else {
					holder.btnStop.setVisibility(View.VISIBLE);
				}

				// Each rebind replaces the listener with one tied to the new position. The entry
				// is looked up again at click time, so the click reflects the list as it stands
				// then.
				holder.btnPlay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						recommListener.onRecommPrePlayListener(adapterArrayList.get(position));
					}
				});

				holder.btnStop.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						recommListener.onRecommPreStopListener(adapterArrayList.get(position));
					}
				});

			}
		}
		return itemView;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is inflated.
	 */
	static class ViewHolder {

		TextView vActor; //actor
		TextView vLabel;
		TextView vTime;
		TextView vRegdate;
		Button btnPlay;
		Button btnStop;

		//유저이미지
		ImageView userImageView;
	}

}
