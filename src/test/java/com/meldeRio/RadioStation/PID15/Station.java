package com.meldeRio.RadioStation.PID15;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meldeRio.Radio.Setup.meldeRioSetup;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stationserver.StationServer;

/** Test helper: MainActivity started as Android starts it, against the station server stand-in. */
public final class Station {

	public static final String NO_ADDRESS = "Could not retrieve Radio Stream Address, Please try again later";
	private static StationServer server;

	/** Points checkSite at the station server stand-in, and lets MediaPlayer take any stream. */
	public static void serve() throws Exception {
		if (server == null) server = new StationServer(0, new File("stubs/server/stations.tsv"));
		System.setProperty("meldeRio.stationServer",
				"http://127.0.0.1:" + server.port() + "/worldradios/getStream.php");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 50));
	}

	/** Waits until the setup thread has shown the licence check's toast. */
	public static void awaitLicenceToast() throws InterruptedException {
		for (int i = 0; i < 200 && !ShadowToast.showedToast(NO_ADDRESS); i++) Thread.sleep(25);
	}

	/** Starts MainActivity as Android does, up to the licence check's toast. */
	static <T extends MainActivity> T start(Class<T> type) throws Exception {
		serve();
		T activity = Robolectric.buildActivity(type).setup().get();
		awaitLicenceToast();
		return activity;
	}

	/** Carries the setup on behind the licence check, as a valid key would. */
	static MainActivity pass(MainActivity activity) throws Exception {
		set(activity.rs, "passed", true);
		activity.rs.finishedInitial();
		idle();
		return activity;
	}

	static MainActivity behindCheck() throws Exception {
		return pass(start(MainActivity.class));
	}

	static void set(meldeRioSetup setup, String field, Object value) throws Exception {
		Field f = meldeRioSetup.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(setup, value);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
