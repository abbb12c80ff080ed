/*
 * Binds a list of Voice items to vlist_detail_view rows, showing label, length, actor, date and
 * either a play or a stop button. Button taps go to the VoiceListener that VlistActivity sets. The
 * activity replaces the backing list with setArrayList and calls notifyDataSetChanged after
 * changing isPlaying flags.
 */
package kr.cyberel.projectA.vlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.cyberel.projectA.Common.Common;
import kr.cyberel.voice.R;

public class VoiceAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	ArrayList<Voice> arSrc;
	Context mContext;
	VlistActivity mParent;
	/**
	 * Must be set before any row button is tapped, because the click handlers call it directly.
	 */
	public VoiceListener onVoiceListener;

	public VoiceAdapter(Context context, ArrayList<Voice> vListItem,
			VlistActivity parent) {
		// Cache the LayoutInflate to avoid asking for a new one each time.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arSrc = vListItem;
		mContext = context;
		mParent = parent;
	}

	public interface VoiceListener {
		public void onVoicePrePlayListener(Voice voice);
		public void onVoicePreStopListener(Voice voice);
	}
	
	public void setVoiceListener(VoiceListener listener) {
		onVoiceListener = listener;
	}
	
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to redraw.
	 */
	public void setArrayList(ArrayList<Voice> list) {
		arSrc = list;
	}

	public int getCount() {
		return arSrc.size();
	}

	public Object getItem(int position) {
		return arSrc.get(position);
	}

	/**
	 * The id is just the row position, so it changes when the list is replaced.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// When convertView is not null, we can reuse it directly, there is
		// no need
		// to reinflate it. We only inflate a new View when the convertView
		// supplied
		// by ListView is null.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.vlist_detail_view, parent,
					false);
			holder.mLayout = (RelativeLayout) convertView;

			// Hang onto this holder for future recyclage.
			convertView.setTag(holder);

			// Skin colors are applied only when a row is first inflated, so recycled rows keep the
			// colors they had then.
			set_skincolor(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		TextView vLabel = (TextView) convertView.findViewById(R.id.vLabel);
		vLabel.setText(arSrc.get(position).VLabel);

		TextView vTime = (TextView) convertView.findViewById(R.id.vTime);
		vTime.setText(arSrc.get(position).VTime + "'");

		TextView vActor = (TextView) convertView.findViewById(R.id.vActor);
		vActor.setText((arSrc.get(position).VActor));

		TextView vRegdate = (TextView) convertView.findViewById(R.id.vRegdate);
		// Cuts RegDate to its date part; an ISO string such as SQLite datetime() output keeps
		// yyyy-MM-dd.
		vRegdate.setText((arSrc.get(position).RegDate.substring(0, 10)));

		// 업로드 아이콘은 숨긴다
		ImageView userImg = (ImageView) convertView
				.findViewById(R.id.id_upload_user);
		userImg.setVisibility(View.GONE);

		Button btn_list_play = (Button) convertView.findViewById(R.id.btn_list_play);
		Button btn_list_stop = (Button) convertView.findViewById(R.id.btn_list_stop);

		// Both buttons are hidden first because recycled rows keep their old visibility; then
		// exactly one is shown, based on isPlaying.
		btn_list_play.setVisibility(View.GONE);
		btn_list_stop.setVisibility(View.GONE);
		
		if( arSrc.get(position).isPlaying )
			btn_list_stop.setVisibility(View.VISIBLE);
		else
			btn_list_play.setVisibility(View.VISIBLE);
		
		// Listeners are set again on every bind, so the captured position always matches the row
		// currently shown in a recycled view.
		btn_list_play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				onVoiceListener.onVoicePrePlayListener(arSrc.get(position));
			}
		});
		
		btn_list_stop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onVoiceListener.onVoicePreStopListener(arSrc.get(position));
			}
		});

		return convertView;
	}

	public class ViewHolder {
		RelativeLayout mLayout;
	}

	public void set_skincolor(View convertView) {
		int color1 = R.color.bg1;
		// Same mapping as the activity: SKIN_COLOR 1 to 5 picks bg1 to bg5, and any other value
		// keeps bg1, applied to the label and length text.
		switch (Common.SKIN_COLOR) {
		case 1:
			color1 = R.color.bg1;
			break;
		case 2:
			color1 = R.color.bg2;
			break;
		case 3:
			color1 = R.color.bg3;
			break;
		case 4:
			color1 = R.color.bg4;
			break;
		case 5:
			color1 = R.color.bg5;
			break;
		}

		((TextView) convertView.findViewById(R.id.vLabel))
				.setTextColor(mContext.getResources().getColor(color1));
		((TextView) convertView.findViewById(R.id.vTime))
				.setTextColor(mContext.getResources().getColor(color1));
	}
}
