/*
 * Finds child views by id and caches them in a SparseArray kept as the parent view's tag, so later
 * lookups on the same view skip findViewById.
 */
package com.pelvedor.gzq.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T findView(View view, int id) {
		// The cast requires the tag to be unset or this cache; any other tag object throws
		// ClassCastException.
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
                if (viewHolder == null){
                    viewHolder = new SparseArray<View>();
                    view.setTag(viewHolder);
                }
            View childView = viewHolder.get(id);
                if (childView == null) {
                    childView = view.findViewById(id);
                    // A null result is also stored, but get returns null for it, so the next call
                    // searches again.
                    viewHolder.put(id,childView);
                }
		return (T) childView;
 	}
}
