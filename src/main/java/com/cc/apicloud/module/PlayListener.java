/*
 * Callback contract: durations and positions in whole seconds, errors as two strings.
 */
package com.cc.apicloud.module;

public interface PlayListener {
	public void onPrepared(int duration);

	public void onPercent(int duration, int current);

	public void onError(String sErrorWhat, String sErrorExtra);

	public void onCompletion(int duration);
}
