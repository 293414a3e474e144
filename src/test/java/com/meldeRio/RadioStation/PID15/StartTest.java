/*
 * Checks the start under Robolectric when setup does not pass: the licence toast, nothing built
 * behind finishedSetup, and the toast shown when neither mobile nor wifi reports a network.
 */
package com.meldeRio.RadioStation.PID15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start, which ends at the licence check without a valid key. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void plainStartEndsAtLicenceToast() throws Exception {
		MainActivity activity = Station.start(MainActivity.class);
		Station.idle();
		assertEquals(Station.NO_ADDRESS, ShadowToast.getTextOfLatestToast());
		assertEquals("Radio Station PID15", activity.rs.getAppName());
		// With passed false, finishedSetup is never called, so setupAdView never adds to layAd;
		// the volume bar stays null and the volume key is left unhandled.
		assertNull(activity.volumeBar);
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(0, ((LinearLayout) activity.findViewById(R.id.layAd)).getChildCount());
	}

	@Test
	public void noNetworkToasts() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null info for both types takes checkNetwork's no-connection branch. The shadow must be
		// set before start, because the network-check thread reads it during construction.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		Station.start(MainActivity.class);
		assertTrue(ShadowToast.showedToast("There is no Internet Connection Detected."));
	}
}
