/*
 * Wraps one MediaPlayer per tag and reports its life to a PlayListener. play resumes the current
 * player or builds a new one, preparing it asynchronously from an http URL or an app asset.
 * onPrepared starts playback and the report handler, which posts progress every 350 ms while
 * playing. stop releases the player and resets the fields; completion and error both end in it.
 */
package com.cc.apicloud.module;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.Hashtable;

/**
 * Keeps one player per tag in MediaList. Entries are never removed here; the module removes its
 * own at onClean.
 */
public class MediaService implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener {

	static Hashtable<String, MediaService> MediaList = new Hashtable<String, MediaService>();

	private String mCurSource = "";
	private PlayListener mPlayListener;
	private boolean mInPrepareing;
	private int mDuration;
	private MediaPlayer mPlayer;

	@SuppressLint("HandlerLeak")
	private Handler report = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Polling stops itself once the player is not playing, since nothing is rescheduled;
			// positions become whole seconds, e.g. 65432 ms gives 65.
			if (isPlaying()) {
				int current = mPlayer.getCurrentPosition() / 1000;
				int duration = mDuration / 1000;

				if (mPlayListener != null) {
					mPlayListener.onPercent(duration, current);
				}
				sendEmptyMessageDelayed(0, 350);
			}
		};
	};

	public static MediaService instance(String tag) {
		MediaService mMediaService = null;

		if (TextUtils.isEmpty(tag)) {
			mMediaService = null;
		} else {
			mMediaService = MediaList.get(tag);
			if (mMediaService == null) {
				mMediaService = new MediaService();
				MediaList.put(tag, mMediaService);
			}
		}

		return mMediaService;
	}

	public boolean play(Context mContext, String source) {
		boolean isSuccess = false;

		if (mInPrepareing) {
			return false;
		}

		// Resumes the existing player when it is not playing, no source is given, or the same
		// source is asked for; old report messages are removed so only one polling loop runs.
		if (mPlayer != null && (!isPlaying() || TextUtils.isEmpty(source) || mCurSource.equals(source))) {
			mPlayer.start();
			report.removeMessages(0);
			report.sendEmptyMessage(0);
			isSuccess = true;
		} else {

			stop();

			mPlayer = new MediaPlayer();

			mPlayer.setOnErrorListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnBufferingUpdateListener(this);
			mPlayer.setOnPreparedListener(this);

			if (source.startsWith("http")) {
				try {
					mPlayer.setDataSource(source);
				} catch (Exception e) {
					e.printStackTrace();
					stop();
					errorCallback("source error", "source error");
					return false;
				}
				try {
					mPlayer.prepareAsync();
					// While this flag is set, play returns false until onPrepared or stop clears
					// it. Only this branch records the source for the same-source check.
					mInPrepareing = true;
					mCurSource = source;
				} catch (Exception e) {
					e.printStackTrace();
					errorCallback("prepare in an invalid state", "prepare in an invalid state");
					return false;
				}

			} else {
				int index = source.indexOf("?");
				if (index > -1) {
					source = source.substring(0, index);
				} else {
					if (source.contains("android_asset")) {
						if (source.startsWith("file://")) {
							source = source.substring(7);
						}
						source = source.substring(15);
					}
				}

				try {
					AssetFileDescriptor mAssetFileDescriptor = mContext.getAssets().openFd(source);

					mPlayer.setDataSource(mAssetFileDescriptor.getFileDescriptor(),
							mAssetFileDescriptor.getStartOffset(), mAssetFileDescriptor.getLength());
					mAssetFileDescriptor.close();

					mPlayer.prepareAsync();
					mInPrepareing = true;

				} catch (Exception e) {
					e.printStackTrace();
					stop();
					errorCallback("source error", "source error");
				}
			}
		}

		// True only when an existing player was resumed; a new load returns false, and its outcome
		// arrives via onPrepared or onError.
		return isSuccess;
	}

	public void pause() {
		if (!isPlaying()) {
			return;
		}
		try {
			mPlayer.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSeek(int progress) {
		if (mPlayer != null) {
			try {
				mDuration = mPlayer.getDuration();

				// progress is a percentage: a 200000 ms track at 25 seeks to 50000 ms; results
				// outside the track are clamped.
				int currantPosition = (int) (mDuration * (0.01f * progress));
				if (currantPosition < 0) {
					currantPosition = 0;
				}
				if (currantPosition > mDuration) {
					currantPosition = mDuration;
				}
				mPlayer.seekTo(currantPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setPlayListener(PlayListener mPlayListener) {
		this.mPlayListener = mPlayListener;
	}

	private boolean isPlaying() {
		if (mPlayer == null) {
			return false;
		}
		try {
			return mPlayer.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void onClean() {
		stop();
		if (report != null) {
			report.removeMessages(0);
		}
	}

	public void stop() {
		if (mPlayer != null) {
			try {
				mPlayer.release();
				mPlayer = null;
				mDuration = 0;
				mCurSource = "";
				mInPrepareing = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		try {
			mDuration = mPlayer.getDuration();
			mPlayer.start();

			if (mPlayListener != null) {
				int duration = mDuration / 1000;
				mPlayListener.onPrepared(duration);
				// Polling starts only when a listener is set.
				report.sendEmptyMessage(0);
			}

			mInPrepareing = false;

		} catch (Exception e) {
			e.printStackTrace();
			stop();
			errorCallback("start in an invalid state", "start in an invalid state");
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// stop() resets mDuration, so read it first
		int duration = mDuration / 1000;
		stop();

		if (mPlayListener != null) {
			mPlayListener.onCompletion(duration);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		String msg = "";
		if (mPlayListener != null) {
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				msg = "MEDIA_ERROR_TIMED_OUT";
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				msg = "MEDIA_ERROR_UNKNOWN";
				break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				msg = "MEDIA_ERROR_SERVER_DIED";
				break;
			case MediaPlayer.MEDIA_ERROR_IO:
				msg = "MEDIA_ERROR_IO";
				break;
			case MediaPlayer.MEDIA_ERROR_MALFORMED:
				msg = "MEDIA_ERROR_MALFORMED";
				break;
			case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
				msg = "MEDIA_ERROR_UNSUPPORTED";
				break;
			}

			// Reporting and stopping happen only with a listener; what is the code number, extra
			// the constant's name or empty.
			errorCallback(String.valueOf(what), msg);
			stop();
		}

		return false;
	}

	private void errorCallback(String what, String extra) {
		if (mPlayListener != null) {
			mPlayListener.onError(what, extra);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void setRate(float rate) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (isPlaying()) {
					// Setting a speed on a non-playing player starts it, so that case pauses
					// again; a missing player ends in the catch.
					mPlayer.setPlaybackParams(mPlayer.getPlaybackParams().setSpeed(rate));
				} else {
					mPlayer.setPlaybackParams(mPlayer.getPlaybackParams().setSpeed(rate));
					mPlayer.pause();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
