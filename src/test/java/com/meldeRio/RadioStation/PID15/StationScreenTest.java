/*
 * Exercises the station screen once setup has passed under Robolectric: station details from the
 * server's record, the ad bar, the play and pause button, volume, the report mail, the web link,
 * menu exit and an unknown station. Each test starts MainActivity with Station.behindCheck, which
 * forces passed and runs finishedInitial. It then clicks views and checks intents, toasts and
 * playback state.
 */
package com.meldeRio.RadioStation.PID15;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adwhirl.AdWhirlLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The station screen behind the licence check: playback, volume, the links, the report mail and exit. */
@RunWith(RobolectricTestRunner.class)
public class StationScreenTest {

	/** The host as Android is without a mail app: it refuses the mailto with its own message. */
	public static class NoMailApp extends MainActivity {
		/**
		 * Throws as the platform does when no app takes the intent, so the report's fallback toast
		 * can be checked.
		 */
		@Override
		public void startActivity(Intent intent) {
			throw new ActivityNotFoundException("No Activity found to handle " + intent);
		}
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the drawable resource id that the view's background was created from, which tells the
	 * play icon from the pause icon.
	 */
	private static int icon(android.view.View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void stationScreenShowsRecordAdAndPlays() throws Exception {
		MainActivity activity = Station.behindCheck();
		assertEquals("Manila, Philippines", text(activity, R.id.textLocation));
		assertEquals("Language: Filipino", text(activity, R.id.textLanguage));
		assertEquals("News, talk and music around the clock.", text(activity, R.id.textDescription));
		LinearLayout layAd = activity.findViewById(R.id.layAd);
		// setupAdView adds one AdWhirlLayout to layAd, built with the ad key read from resources.
		assertTrue(layAd.getChildAt(0) instanceof AdWhirlLayout);
		assertTrue(((TextView) layAd.getChildAt(0)).getText().toString().contains("pid15-ads"));
		assertTrue(activity.rs.isPlaying());
		// Playback has started on its own after setup, and the button at the front of actLay shows
		// pause.
		assertSame(activity.actButton, activity.actLay.getChildAt(0));
		assertEquals(R.drawable.icon_pause, icon(activity.actButton));
	}

	@Test
	public void playPauseButtonStopsAndStarts() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects the shadow of each MediaPlayer as it is created, so the first player's state
		// can be read after the pause.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		MainActivity activity = Station.behindCheck();
		activity.actButton.performClick();
		Station.idle();
		assertFalse(activity.rs.isPlaying());
		// END means the first player was released on pause, not just stopped.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(R.drawable.icon_play, icon(activity.actButton));
		activity.actButton.performClick();
		Station.idle();
		assertTrue(activity.rs.isPlaying());
		assertEquals(R.drawable.icon_pause, icon(activity.actButton));
	}

	@Test
	public void seekBarAndVolumeKeysSetMusicVolume() throws Exception {
		MainActivity activity = Station.behindCheck();
		AudioManager audio = (AudioManager) activity.getSystemService(AudioManager.class);
		// Moving the bar to 3 sets the music stream to 3; the volume-up key then raises it by one,
		// and the bar follows to 4.
		activity.volumeBar.setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(4, activity.volumeBar.getProgress());
	}

	@Test
	public void reportMailsStationDetailsOrToastsWithoutMailApp() throws Exception {
		MainActivity activity = Station.behindCheck();
		activity.findViewById(R.id.textReport).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Station.idle();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body.contains("Location: Manila, Philippines") && body.contains("Language: Filipino"));
		// Sending the report also stops playback.
		assertFalse(activity.rs.isPlaying());

		// Repeated with a host that has no mail app; the failure must end in a toast rather than
		// an exception.
		activity = Station.pass(Station.start(NoMailApp.class));
		activity.findViewById(R.id.textReport).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Station.idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Couldn't start email."));
	}

	@Test
	public void getAppLinkOpensWebPage() throws Exception {
		MainActivity activity = Station.behindCheck();
		activity.findViewById(R.id.textGetApp).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.vendor.example/m/radio_apps/contact/", view.getDataString());
	}

	@Test
	public void menuExitStopsAndFinishes() throws Exception {
		MainActivity activity = Station.behindCheck();
		// Choosing Exit both stops playback and finishes the activity.
		shadowOf(activity).clickMenuItem(R.id.mnuExit);
		assertFalse(activity.rs.isPlaying());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unknownStationLeavesFieldsEmpty() throws Exception {
		MainActivity activity = Station.start(MainActivity.class);
		// Set after start but before pass, so any station lookup that pass triggers sends this
		// name. getJString then returns "", and the labels keep only their fixed text.
		Station.set(activity.rs, "AppRefName", "Nowhere");
		// As on a device, the empty address fails setDataSource, and prepareAsync would then throw.
		ShadowMediaPlayer.addException(DataSource.toDataSource(""), new IOException("setDataSource failed."));
		// EMULATE makes a MediaPlayer call in a wrong state fail as it would on a device, so the
		// test shows the labels are still filled when the player fails.
		ShadowMediaPlayer.setCreateListener((player, shadow) ->
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		Station.pass(activity);
		assertEquals("", activity.rs.getJString("location"));
		assertEquals("Language: ", text(activity, R.id.textLanguage));
		assertEquals("", text(activity, R.id.textDescription));
	}
}
