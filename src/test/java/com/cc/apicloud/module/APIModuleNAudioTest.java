/*
 * Robolectric tests drive APIModuleNAudio through its jsmethod_ entry points as a page would, with
 * Call keeping every success and error payload so the tests can assert on them instead of reading
 * printed output. Before each test a create listener records each MediaPlayer the module makes, so
 * player() is the newest one and its shadow state can be checked, where END means released. Fake
 * time moves only when idle advances the main looper, so preparation, progress reports and
 * completion appear only after it. Some tests call the module's MediaService directly through
 * service(), calling play and onError as a player would.
 */
package com.cc.apicloud.module;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** The module as the engine joins it; a.wav, the example widget's WAV, lasts 2 s. */
@RunWith(RobolectricTestRunner.class)
public class APIModuleNAudioTest {

	/**
	 * Resolves through makeRealPath to the asset widget/a.wav, so tests expect its length without
	 * registering any media info for it.
	 */
	private static final String WAV = "widget://a.wav";

	/** One JavaScript call, keeping what it hands back to the page. */
	static class Call extends UZModuleContext {
		/**
		 * Success payloads as JSON text in arrival order; tests compare them with exact strings,
		 * so key order counts.
		 */
		final List<String> results = new ArrayList<>();
		final List<JSONObject> errors = new ArrayList<>();
		boolean done;

		Call(String json) throws Exception {
			super(new JSONObject(json));
		}

		@Override
		public void success(JSONObject ret, boolean done) {
			results.add(ret.toString());
			this.done = done;
		}

		@Override
		public void error(JSONObject ret, JSONObject err, boolean done) {
			errors.add(err);
			this.done = done;
		}
	}

	/**
	 * Grows in creation order, so index 0 is the first player and the last entry is the newest;
	 * JUnit builds a new test instance per test, so it starts empty each time.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private final Context context = RuntimeEnvironment.getApplication();
	private final APIModuleNAudio module = new APIModuleNAudio(new UZWebView(context));

	@Before
	public void watchPlayers() {
		// EMULATE makes a call in a wrong state act as it would on a device instead of being
		// ignored.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
			players.add(player);
		});
	}

	/**
	 * The 100 ms of fake time lets the player prepare and the first report arrive; the returned
	 * Call keeps collecting later reports as time advances.
	 */
	private Call play(String path) throws Exception {
		Call play = new Call(new JSONObject().put("path", path).toString());
		module.jsmethod_play(play);
		idle(100);
		return play;
	}

	private Call getDuration(String path) throws Exception {
		Call call = new Call(new JSONObject().put("path", path).toString());
		module.jsmethod_getDuration(call);
		return call;
	}

	private static void idle(long ms) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The service that the module's tag, the hex form of its hash, keys. */
	private MediaService service() {
		return MediaService.instance(Integer.toHexString(module.hashCode()));
	}

	private MediaPlayer player() {
		return players.get(players.size() - 1);
	}

	/**
	 * Passes when one more second of fake time adds no report to play; used after pause, stop and
	 * onClean.
	 */
	private void assertReportsStop(Call play) {
		int reports = play.results.size();
		idle(1000);
		assertEquals(reports, play.results.size());
	}

	@Test
	public void playReportsPreparedProgressAndCompletionInWholeSeconds() throws Exception {
		// Reports are in whole seconds: after 100 + 2000 ms the 2000 ms source has ended, the
		// first report is 0 of 2, one is 1 of 2, and the last, 2 of 2, sets complete and done.
		Call play = play(WAV);
		idle(2000);
		assertEquals("{\"duration\":2,\"current\":0,\"complete\":false}", play.results.get(0));
		assertTrue(play.results.contains("{\"duration\":2,\"current\":1,\"complete\":false}"));
		assertEquals("{\"duration\":2,\"current\":2,\"complete\":true}", play.results.get(play.results.size() - 1));
		assertTrue(play.done);
	}

	@Test
	public void pauseStopsTheReports() throws Exception {
		Call play = play(WAV);
		module.jsmethod_pause(new Call("{}"));
		assertFalse(player().isPlaying());
		assertReportsStop(play);
	}

	@Test
	public void setProgressSeeksToAPercentOfTheDuration() throws Exception {
		play(WAV);
		// Progress is a percent of the duration, so 50 of 2000 ms seeks to 1000 ms; idle(0) runs
		// the queued seek before the position is read.
		module.jsmethod_setProgress(new Call("{\"progress\":50}"));
		idle(0);
		assertEquals(1000, player().getCurrentPosition());
	}

	@Test
	public void setVolumeSetsAFractionOfTheMusicStreamsMaximum() throws Exception {
		module.jsmethod_setVolume(new Call("{\"volume\":0.5}"));
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The expected value uses integer division, so an odd maximum such as 15 expects 7: the
		// module must truncate 7.5, not round it.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2,
				audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void stopReleasesThePlayer() throws Exception {
		Call play = play(WAV);
		module.jsmethod_stop(new Call("{}"));
		assertEquals(State.END, shadowOf(player()).getState());
		assertReportsStop(play);
	}

	@Test
	public void getDurationReportsALocalFilesLengthInMilliseconds() throws Exception {
		// An absolute path passes makeRealPath unchanged; the length comes back in milliseconds,
		// unlike play's seconds, in one callback, and the probing player must end released.
		Call call = getDuration(new File("src/test/assets/widget/a.wav").getAbsolutePath());
		assertEquals("[{\"duration\":2000}]", call.results.toString());
		assertEquals(State.END, shadowOf(player()).getState());
	}

	@Test
	public void getDurationIsSilentForAnEmptyOrMissingPath() throws Exception {
		assertTrue(getDuration("").results.isEmpty());
		assertTrue(getDuration("/no/such/file.wav").results.isEmpty());
	}

	@Test
	public void setRateSetsTheSpeedAndKeepsAPausedPlayerPaused() throws Exception {
		play(WAV);
		module.jsmethod_setRate(new Call("{\"rate\":1.5}"));
		assertEquals(1.5f, player().getPlaybackParams().getSpeed(), 0);
		assertTrue(player().isPlaying());

		module.jsmethod_pause(new Call("{}"));
		// In the device shadow a nonzero speed on a paused player starts it, so here the module is
		// expected to keep the player paused anyway.
		module.jsmethod_setRate(new Call("{\"rate\":2}"));
		assertEquals(2f, player().getPlaybackParams().getSpeed(), 0);
		assertFalse(player().isPlaying());
	}

	@Test
	public void onCleanReleasesThePlayer() throws Exception {
		Call play = play(WAV);
		module.onClean();
		assertEquals(State.END, shadowOf(player()).getState());
		assertReportsStop(play);
	}

	@Test
	public void instanceGivesOneServiceATagAndNoneForAnEmptyTag() {
		assertNull(MediaService.instance(""));
		assertSame(MediaService.instance("a"), MediaService.instance("a"));
		assertNotSame(MediaService.instance("a"), MediaService.instance("b"));
	}

	@Test
	public void playResumesTheLoadedPlayerUnlessItIsPlaying() throws Exception {
		String other = "http://localhost/other.wav";
		Call play = play(WAV);
		module.jsmethod_pause(new Call("{}"));
		int reports = play.results.size();
		// Though other was never loaded, play on a paused player resumes it: it returns true,
		// sends one more report to the first play's Call, and makes no new player.
		assertTrue(service().play(context, other));
		idle(0);
		assertEquals(reports + 1, play.results.size());
		assertTrue(player().isPlaying());
		assertEquals(1, players.size());

		// With other now known and the player playing, play loads it afresh: the old player is
		// released, a second is made, and play returns false.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other), new MediaInfo(3000, 0));
		assertFalse(service().play(context, other));
		assertEquals(State.END, shadowOf(players.get(0)).getState());
		assertEquals(2, players.size());
	}

	@Test
	public void playTakesHttpSourcesAsURLsAndCutsAssetPathsAtTheQuery() throws Exception {
		String url = "http://localhost/b.wav";
		// A URL is used as given, so its registered 3000 ms reports duration 3; widget/a.wav?v=2
		// loses its query and plays a.wav.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(3000, 0));
		assertEquals("{\"duration\":3,\"current\":0,\"complete\":false}", play(url).results.get(0));
		assertEquals("{\"duration\":2,\"current\":0,\"complete\":false}", play("widget/a.wav?v=2").results.get(0));
	}

	@Test
	public void anUnreadableSourceReportsASourceErrorAndTheNextPlayLoadsAfresh() throws Exception {
		String url = "http://localhost/missing.wav";
		ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreadable"));
		// An IOException from the data source gives what "source error" with done true; a missing
		// asset fails the same way, and a later good play still succeeds with a fresh load.
		Call play = play(url);
		assertEquals("source error", play.errors.get(0).getString("what"));
		assertTrue(play.done);
		assertEquals("source error", play("widget://missing.wav").errors.get(0).getString("what"));
		assertEquals("{\"duration\":2,\"current\":0,\"complete\":false}", play(WAV).results.get(0));
	}

	@Test
	public void playWhilePreparingLeavesThePreparingPlayerToStart() throws Exception {
		// Not idled, so the second play arrives while this player is still preparing; it must give
		// no error and make no second player, and the first player still ends up playing.
		module.jsmethod_play(new Call("{\"path\":\"" + WAV + "\"}"));
		Call again = play(WAV);
		assertTrue(again.errors.isEmpty());
		assertTrue(player().isPlaying());
		assertEquals(1, players.size());
	}

	@Test
	public void onErrorNamesTheCodeAndReleasesThePlayer() throws Exception {
		Call play = play(WAV);
		int[] codes = { MediaPlayer.MEDIA_ERROR_UNSUPPORTED, MediaPlayer.MEDIA_ERROR_TIMED_OUT,
				MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_SERVER_DIED, MediaPlayer.MEDIA_ERROR_IO,
				MediaPlayer.MEDIA_ERROR_MALFORMED, 42 };
		String[] names = { "MEDIA_ERROR_UNSUPPORTED", "MEDIA_ERROR_TIMED_OUT", "MEDIA_ERROR_UNKNOWN",
				"MEDIA_ERROR_SERVER_DIED", "MEDIA_ERROR_IO", "MEDIA_ERROR_MALFORMED", "" };
		// Each code becomes what, its number as text, and extra, its constant's name, or "" for an
		// unknown code such as 42; every error reaches the first play's Call with complete false.
		for (int i = 0; i < codes.length; i++) {
			service().onError(player(), codes[i], 0);
			assertEquals("{\"what\":\"" + codes[i] + "\",\"extra\":\"" + names[i] + "\",\"complete\":false}",
					play.errors.get(i).toString());
		}
		assertEquals(State.END, shadowOf(player()).getState());
	}

	@Test
	public void setProgressClampsToTheDuration() throws Exception {
		play(WAV);
		// 150 % clamps to 2000 ms and -10 % clamps to 0; getPendingSeek reads the seek before the
		// looper runs it, so no idle is needed here.
		module.jsmethod_setProgress(new Call("{\"progress\":150}"));
		assertEquals(2000, shadowOf(player()).getPendingSeek());
		module.jsmethod_setProgress(new Call("{\"progress\":-10}"));
		assertEquals(0, shadowOf(player()).getPendingSeek());
	}
}
