// Stand-in for the APICloud engine's page view: it holds the Android Context the page runs in.
package com.uzmap.pkg.uzcore;

import android.content.Context;

public class UZWebView {

	private final Context mContext;

	public UZWebView(Context context) {
		mContext = context;
	}

	public Context context() {
		return mContext;
	}
}
