// Stand-in for the APICloud engine's context of one JavaScript call: its parameters, and the
// callback that results go back to, here a line on standard output.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

public class UZModuleContext {

	private final JSONObject mParams;

	public UZModuleContext(JSONObject params) {
		mParams = params;
	}

	public String optString(String name) {
		return mParams.optString(name);
	}

	public int optInt(String name) {
		return mParams.optInt(name);
	}

	public double optDouble(String name) {
		return mParams.optDouble(name);
	}

	/** done: the callback gets no further results. */
	public void success(JSONObject ret, boolean done) {
		System.out.println("ret " + ret + " done=" + done);
	}

	public void error(JSONObject ret, JSONObject err, boolean done) {
		System.out.println("err " + err + " done=" + done);
	}
}
