package com.pelvedor.gzq.utils;

import android.view.View;

/**
 * Finds child views of a list row and caches them in the row's tag, as ViewFinder does.
 */
public class ViewHolderUtil {

	public static <T extends View> T get(View view, int id) {
		return ViewFinder.findView(view, id);
	}
}
