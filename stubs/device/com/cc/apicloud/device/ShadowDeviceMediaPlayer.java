// Stand-in for the device's media decoder under Robolectric: it learns a source's length from the
// audio's own bytes (javax.sound.sampled reads WAV) and keeps the playback params, then leaves the
// rest to Robolectric's ShadowMediaPlayer.
package com.cc.apicloud.device;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@Implements(MediaPlayer.class)
public class ShadowDeviceMediaPlayer extends ShadowMediaPlayer {

	private PlaybackParams mPlaybackParams = new PlaybackParams().setSpeed(1f);

	/** http(s) URLs and local file paths. */
	@Implementation
	@Override
	protected void setDataSource(String path) throws IOException {
		try {
			super.setDataSource(path);
		} catch (IllegalArgumentException unknownSource) {
			addMediaInfo(DataSource.toDataSource(path),
					read(path.startsWith("http") ? new URL(path).openStream() : new FileInputStream(path)));
			super.setDataSource(path);
		}
	}

	/** An asset: length bytes at offset in the file open on fd. */
	@Implementation
	@Override
	protected void setDataSource(FileDescriptor fd, long offset, long length) throws IOException {
		try {
			super.setDataSource(fd, offset, length);
		} catch (IllegalArgumentException unknownSource) {
			// A positional read leaves the descriptor open and where it was.
			ByteBuffer bytes = ByteBuffer.allocate((int) length);
			new FileInputStream(fd).getChannel().read(bytes, offset);
			addMediaInfo(DataSource.toDataSource(fd, offset, length),
					read(new ByteArrayInputStream(bytes.array(), 0, bytes.position())));
			super.setDataSource(fd, offset, length);
		}
	}

	private static MediaInfo read(InputStream in) throws IOException {
		try (InputStream audio = new BufferedInputStream(in)) {
			AudioFileFormat format = AudioSystem.getAudioFileFormat(audio);
			// The length is frames × 1000 / frame rate, so 88200 frames at 44100 per second give
			// 2000 ms. Formats javax.sound.sampled cannot read, such as MP3, fail here with an
			// IOException, although Android's MediaPlayer plays them.
			return new MediaInfo((int) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate()), 0);
		} catch (UnsupportedAudioFileException e) {
			throw new IOException(e);
		}
	}

	@Implementation
	protected PlaybackParams getPlaybackParams() {
		return mPlaybackParams;
	}

	/** As on a device, a nonzero speed set on a prepared or paused player starts it. */
	@Implementation
	protected void setPlaybackParams(PlaybackParams params) {
		mPlaybackParams = params;
		if (params.getSpeed() != 0 && (getState() == State.PREPARED || getState() == State.PAUSED)) {
			start();
		}
	}
}
