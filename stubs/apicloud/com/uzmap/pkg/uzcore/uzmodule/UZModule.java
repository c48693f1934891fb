// Stand-in for the APICloud engine's base class of a module that a page's JavaScript calls.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;

public class UZModule {

	private final UZWebView mWebView;

	public UZModule(UZWebView webView) {
		mWebView = webView;
	}

	public Context context() {
		return mWebView.context();
	}

	/**
	 * widget://x is the app's asset widget/x, fs://x is x under the app's files folder; any other
	 * path (http(s) URLs, absolute paths) comes back unchanged.
	 */
	public String makeRealPath(String path) {
		if (path.startsWith("widget://")) {
			return "file:///android_asset/widget/" + path.substring("widget://".length());
		}
		if (path.startsWith("fs://")) {
			return new File(context().getFilesDir(), path.substring("fs://".length())).getPath();
		}
		return path;
	}

	/** Called by the engine when the page closes. */
	protected void onClean() {
	}
}
