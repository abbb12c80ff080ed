/*
 * Walks a view tree depth first. It drops every background and ImageView image, then detaches each
 * group's children, so the tree can't be shown again afterwards.
 */
package kr.cyberel.projectA.Util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Lets go of the drawables a dropped view tree holds, so its images can be freed.
 */
public class RecycleUtils {

	public static void recursiveRecycle(View root) {
		if (root == null) {
			return;
		}
		root.setBackgroundDrawable(null);
		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
		// AdapterView children are left alone because removeAllViews is unsupported on an
		// AdapterView and would throw.
		if (root instanceof ViewGroup && !(root instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				recursiveRecycle(group.getChildAt(i));
			}
			group.removeAllViews();
		}
	}
}
