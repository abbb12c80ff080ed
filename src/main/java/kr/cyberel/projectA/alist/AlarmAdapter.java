/*
 * Feeds a list of Alarm records to a list widget and draws each row as an AnalogClockView showing
 * that alarm's hour, minute and focus state. Rows appear in reverse order, so the first visible
 * row is the last element of the list. A clock view is built only when no recycled view is passed
 * in. A recycled view keeps its object and only gets new values through set_Data.
 */
package kr.cyberel.projectA.alist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import kr.cyberel.projectA.main.AnalogClockView;

public class AlarmAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	ArrayList<Alarm> arSrc;

	public AlarmAdapter(Context context, ArrayList<Alarm> aListItem) {
		super();
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		arSrc = aListItem;
		mContext = context;
	}

	public void setArrayList(ArrayList<Alarm> aSrc) {
		arSrc = aSrc;
	}

	public int getCount() {
		return arSrc.size();
	}

	public Object getItem(int position) {
		return arSrc.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reverses the order: with 3 alarms, position 0 maps to index 2 and position 2 maps to
		// index 0.
		final int rev_pos = getCount() - (position + 1);
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			// The constructor already applies this alarm's data. The set_Data call below repeats
			// it for new views and is what updates recycled ones.
			convertView = new AnalogClockView(mContext, arSrc.get(rev_pos).aHour, arSrc.get(rev_pos).aMin, arSrc.get(rev_pos).isFocused);
			// array position에 해당하는 clockView생성, 만들어진 개체 holder에 할당
			holder.mAnalogClockView = (AnalogClockView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (arSrc != null) // null일 땐 setData를 부르지 않음
			if (rev_pos < arSrc.size()) {
				((AnalogClockView) convertView).set_Data(arSrc.get(rev_pos).aHour, arSrc.get(rev_pos).aMin, arSrc.get(rev_pos).isFocused);
			}
		return convertView;
	}

	public class ViewHolder { // ViewHolder pattern, 리스트의 listView에 대한 clockview를 효율적으로 재사용
		AnalogClockView mAnalogClockView;
	}

}
