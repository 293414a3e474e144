/*
 * Runs meldeRioSetup with a Service host under Robolectric, against a local station server that
 * Station.serve starts. Each test builds the service, waits for the setup to fail its licence
 * check, then forces passed and fetches the stream address. It then checks which player callbacks
 * reach the host and on which thread, first for regular playback and then for buffered playback
 * into the cache file.
 */
package com.meldeRio.Radio.Setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.meldeRio.RadioStation.PID15.Station;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The setup built from a Service, with regular and buffered playback. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/** A Service host, as the library's other callers write one. */
	public static class RadioService extends Service
			implements meldeRioRadioSetupListener, meldeRioMediaPlayerListener {
		meldeRioSetup setup;
		final List<String> calls = new ArrayList<>();

		@Override public void onCreate() { setup = new meldeRioSetup(this); }
		@Override public IBinder onBind(Intent intent) { return null; }
		@Override public void finishedSetup() { call("finishedSetup"); }
		@Override public void mpLoading() { call("loading"); }
		@Override public void mpStarted() { call("started"); }
		@Override public void mpStopped() { call("stopped"); }

		private void call(String name) {
			// Tags a callback that arrives off the main looper, so the expected lists also prove
			// that each callback was posted to the creating thread.
			calls.add(Looper.myLooper() == Looper.getMainLooper() ? name : name + " off the creating thread");
		}
	}

	/** The Service's setup, past its licence check as a valid key would get it, with the station's address. */
	private static meldeRioSetup passedSetup(RadioService service) throws Exception {
		// Waits up to 200 polls of 25 ms, about five seconds, for the network-check thread.
		// Because passed is still false, finishedSetup never reaches the host, and calls never
		// holds it.
		Station.awaitLicenceToast();
		assertEquals(Station.NO_ADDRESS, ShadowToast.getTextOfLatestToast());
		assertFalse(service.setup.getState());
		service.setup.passed = true;
		// checkSite runs here on the test thread and fills mediaStreamPath, which play passes on
		// to the player.
		service.setup.checkSite();
		return service.setup;
	}

	@Test
	public void serviceSetupReadsResourcesAndPlays() throws Exception {
		Station.serve();
		RadioService service = Robolectric.buildService(RadioService.class).create().get();
		assertEquals("PID15", service.setup.getAppRefName());
		meldeRioSetup setup = passedSetup(service);
		setup.play();
		Station.idle();
		assertEquals(Arrays.asList("loading", "started"), service.calls);
		setup.stop();
		Station.idle();
		assertEquals(Arrays.asList("loading", "started", "stopped"), service.calls);
	}

	@Test
	public void bufferedPlaysStreamFromCacheFileUntilStopped() throws Exception {
		Station.serve();
		RadioService service = Robolectric.buildService(RadioService.class).create().get();
		meldeRioSetup setup = passedSetup(service);
		byte[] audio = Files.readAllBytes(new File("stubs/server/station.mp3").toPath());
		File cache = new File(service.getCacheDir(), "downloadingMediaFile");
		setup.getiMP().setMpType(meldeRioMediaPlayer.MPType.Buffered);
		setup.play();
		// The download and the MediaPlayer start run on their own thread, so this polls for up to
		// five seconds until the cache holds the whole file and both callbacks are in.
		for (int i = 0; i < 200 && (cache.length() < audio.length || service.calls.size() < 2); i++) {
			Thread.sleep(25);
			Station.idle();
		}
		assertEquals(Arrays.asList("loading", "started"), service.calls);
		setup.stop();
		// stop aborts the request; after a short wait the size is taken, and it must not grow over
		// the next 1.5 s, which shows the download ended.
		Thread.sleep(200);
		long size = cache.length();
		Thread.sleep(1500);
		assertEquals(size, cache.length());
		assertArrayEquals(audio, Arrays.copyOf(Files.readAllBytes(cache.toPath()), audio.length));
	}
}
