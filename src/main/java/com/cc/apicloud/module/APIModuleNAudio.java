/*
 * Gives page scripts audio playback by sending each call to the MediaService keyed by this module
 * instance's tag, so each module drives its own player. jsmethod_play installs a listener that
 * turns player events into JSON callbacks: progress while playing, then completion or error.
 * Volume goes to the system music stream, and getDuration probes a file with a throwaway
 * MediaPlayer. Cleanup releases the player and drops its registry entry.
 */
package com.cc.apicloud.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class APIModuleNAudio extends UZModule {

	public APIModuleNAudio(UZWebView webView) {
		super(webView);
	}

	/**
	 * 按page生命周期自动管理音频，不需要js手动调用
	 */
	private String computeTag() {
		String tag = "";
		try {
			// The hex hash code keys the shared MediaList, so every call from one module instance
			// reaches the same MediaService; an empty tag would make instance() return null.
			tag = Integer.toHexString(hashCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tag;
	}

	/**
	 * Duration here is in milliseconds, as getDuration returns it, unlike the whole seconds sent
	 * by play events.
	 */
	public void callback(UZModuleContext mUZModuleContext, int duration) {

		JSONObject json = new JSONObject();
		try {
			// 音频总时长
			json.put("duration", duration);

			mUZModuleContext.success(json, false);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private Boolean validatePlugin() {
		String date = "20181131";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String nowdate = sdf.format(new Date());
		if (Integer.parseInt(date) > Integer.parseInt(nowdate)) {
			return true;
		} else {
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	@UzJavascriptMethod
	public void jsmethod_play(final UZModuleContext mUZModuleContext) {
		String path = mUZModuleContext.optString("path");
		path = makeRealPath(path);
		MediaService mMediaService = MediaService.instance(computeTag());
		// The listener is replaced on each play call, so only the latest script context receives
		// events.
		mMediaService.setPlayListener(new PlayListener() {
			JSONObject json;

			@Override
			public void onPrepared(int duration) {
				json = new JSONObject();
				try {
					json.put("duration", duration);
					json.put("current", 0);
					json.put("complete", false);
					mUZModuleContext.success(json, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPercent(int duration, int current) {
				json = new JSONObject();
				try {
					json.put("duration", duration);
					json.put("current", current);
					json.put("complete", false);
					mUZModuleContext.success(json, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String what, String extra) {
				json = new JSONObject();
				try {
					json.put("what", what);
					json.put("extra", extra);
					json.put("complete", false);
					// Errors pass true as the last argument, as completion does, while progress
					// events pass false; complete stays false to tell an error from a normal
					// finish.
					mUZModuleContext.error(null, json, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCompletion(int duration) {
				json = new JSONObject();
				try {
					json.put("duration", duration);
					// current equals duration so the script sees the track as fully played, e.g.
					// 180 of 180 seconds.
					json.put("current", duration);
					json.put("complete", true);
					mUZModuleContext.success(json, true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mMediaService.play(context(), path);
	}

	@UzJavascriptMethod
	public void jsmethod_pause(UZModuleContext mUZModuleContext) {
		MediaService.instance(computeTag()).pause();
	}

	@SuppressWarnings("deprecation")
	@UzJavascriptMethod
	public void jsmethod_setProgress(final UZModuleContext mUZModuleContext) {
		int progress = mUZModuleContext.optInt("progress");
		MediaService.instance(computeTag()).setSeek(progress);
	}

	@SuppressWarnings("deprecation")
	@UzJavascriptMethod
	public void jsmethod_setVolume(UZModuleContext mUZModuleContext) {
		// volume is a fraction of the maximum, truncated: with a maximum of 15, 0.5 gives level 7.
		// It changes the device music stream, and flag 0 shows no volume UI.
		float volume = (float) mUZModuleContext.optDouble("volume");

		AudioManager mAudioManager = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				(int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume), 0);
	}

	@UzJavascriptMethod
	public void jsmethod_stop(UZModuleContext mUZModuleContext) {
		MediaService.instance(computeTag()).stop();
	}

	@UzJavascriptMethod
	public void jsmethod_getDuration(UZModuleContext mUZModuleContext) {
		String path = mUZModuleContext.optString("path");
		path = makeRealPath(path);

		// An empty path, a missing file or a failed prepare sends no callback at all.
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				MediaPlayer mMediaPlayer = new MediaPlayer();
				try {
					mMediaPlayer.setDataSource(path);
					// prepare() blocks until the file is parsed; finally releases the player on
					// success or failure.
					mMediaPlayer.prepare();

					int duration = mMediaPlayer.getDuration();

					callback(mUZModuleContext, duration);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mMediaPlayer.release();
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	@UzJavascriptMethod
	public void jsmethod_setRate(UZModuleContext mUZModuleContext) {
		float rate = (float) mUZModuleContext.optDouble("rate");
		MediaService.instance(computeTag()).setRate(rate);
	}

	@Override
	protected void onClean() {
		// Releases this module's player when the platform cleans up the module, and drops its
		// service from MediaList.
		MediaService.instance(computeTag()).onClean();
		// Removing after cleanup matters: removing first would make instance() above create a
		// fresh service and leave it in MediaList.
		MediaService.MediaList.remove(computeTag());
	}

}
