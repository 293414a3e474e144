/*
 * Drives MainActivity's record button and recordings list under Robolectric, past the licence
 * check, and checks the files that appear in the recording folder. Files present before a test are
 * remembered and left alone; only new ones are checked, and then deleted.
 */
package com.meldeRio.RadioStation.PID15;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Recording the stream into /sdcard/media/recording/ and opening a recording. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

	private static final File FOLDER = new File("/sdcard/media/recording/");
	private final Set<File> before = new HashSet<>();

	@Before
	public void listFolder() {
		FOLDER.mkdirs();
		before.addAll(Arrays.asList(FOLDER.listFiles()));
	}

	@After
	public void removeNewFiles() {
		for (File f : FOLDER.listFiles()) if (!before.contains(f)) f.delete();
	}

	private File[] newFiles() {
		return Arrays.stream(FOLDER.listFiles()).filter(f -> !before.contains(f)).toArray(File[]::new);
	}

	private String label(MainActivity activity) {
		return activity.textRecording.getText().toString();
	}

	@Test
	public void recordButtonRecordsStreamUntilTappedAgain() throws Exception {
		MainActivity activity = Station.behindCheck();
		byte[] audio = Files.readAllBytes(new File("stubs/server/station.mp3").toPath());
		activity.recButton.performClick();
		assertEquals("Recording in Progress...", label(activity));
		File[] files = newFiles();
		// The copy starts on Recorder's own thread, so the folder is listed again on each pass
		// until a new file holds the whole stream, for up to 200 polls of 25 ms.
		for (int i = 0; i < 200 && (files.length == 0 || files[0].length() < audio.length); i++) {
			Thread.sleep(25);
			files = newFiles();
		}
		// The second tap stops recording; Recorder.stop joins the copy thread, so the file is
		// closed and complete before it is read.
		activity.recButton.performClick();
		assertFalse(activity.ihr.isRecording());
		assertEquals("Access Recordings", label(activity));
		assertEquals(1, files.length);
		// File.createTempFile gives the name its .mp3 ending; bytes past the stream's length are
		// not compared.
		assertTrue(files[0].getName().endsWith(".mp3"));
		byte[] recorded = Files.readAllBytes(files[0].toPath());
		assertArrayEquals(audio, Arrays.copyOf(recorded, audio.length));
	}

	@Test
	public void stoppingPlaybackStopsRecording() throws Exception {
		MainActivity activity = Station.behindCheck();
		activity.recButton.performClick();
		assertTrue(activity.ihr.isRecording());
		// Pausing playback while recording must also stop the recording and reset the label.
		activity.actButton.performClick();
		Station.idle();
		assertFalse(activity.ihr.isRecording());
		assertEquals("Access Recordings", label(activity));
	}

	@Test
	public void recordButtonDoesNothingWhileNotPlaying() throws Exception {
		MainActivity activity = Station.behindCheck();
		// The first tap pauses playback, so the record tap that follows must start no recording
		// and create no file.
		activity.actButton.performClick();
		Station.idle();
		activity.recButton.performClick();
		assertFalse(activity.ihr.isRecording());
		assertEquals(0, newFiles().length);
	}

	@Test
	public void pickingRecordingStopsRadioAndOpensIt() throws Exception {
		MainActivity activity = Station.behindCheck();
		// createNewFile returns false if the name already exists; since the file is new here, the
		// After step deletes it.
		assertTrue(new File(FOLDER, "picked.mp3").createNewFile());
		activity.textRecording.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ShadowAlertDialog list = shadowOf(dialog);
		// The item is found by name, because older recordings in the folder also appear in the
		// list.
		int index = Arrays.asList(list.getItems()).indexOf("picked.mp3");
		list.clickOnItem(index);
		Station.idle();
		assertFalse(activity.rs.isPlaying());
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("file:///sdcard/media/recording/picked.mp3", open.getDataString());
		assertEquals("audio/mp3", open.getType());
	}
}
