/*
 * Plays a stream URI behind start and stop. At construction it picks either the platform
 * MediaPlayer (API level GINGERBREAD_MR1 and later) or a StreamingMediaPlayer for older devices.
 * Both calls are gated on the owning meldeRioSetup's passed flag. On the MediaPlayer path, state
 * changes are reported as Preparing, Playing and Stopped through notifyListener, which posts to
 * the Handler and calls the setup's ihmpl if one is set. isPlaying mirrors the last accepted start
 * or stop call, not the player's own state.
 */
package com.meldeRio.Radio.Setup;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;

public class meldeRioMediaPlayer {

	
	/**
	 * Regular drives MediaPlayer directly, while Buffered hands the URI to StreamingMediaPlayer.
	 */
	public  enum MPType{
		Regular,
		Buffered;
	}
	
	public enum ListenerType{
		Preparing,
		Playing,
		Stopped;
	}
	
	private MediaPlayer player = null;
	private StreamingMediaPlayer streamingPlayer = null;
	private meldeRioSetup ihs;
	private MPType mpType = MPType.Regular;
	protected int INTIAL_KB_BUFFER;
	protected String TAG = "meldeRioMediaPlayer";

	/**
	 * Bound to the constructing thread's Looper, so the constructor must run on a thread that has
	 * one, and listener callbacks posted here run on that thread.
	 */
	Handler handler = new Handler();
	
	/**
	 * Becomes true on an accepted start and false on an accepted stop, whether or not the stream
	 * really began.
	 */
	private boolean isPlaying = false;
	
	public meldeRioMediaPlayer(meldeRioSetup ihs) {
		super();
		this.ihs = ihs;
		determineMP();
		
		// Each buffered start replaces this instance with a fresh StreamingMediaPlayer.
		if (mpType == MPType.Buffered) streamingPlayer = new StreamingMediaPlayer(this.ihs);
	}

	private void determineMP() {
		// Example: a device at API level 9 (below 10, GINGERBREAD_MR1) gets Buffered, and level 10
		// or higher gets Regular.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) mpType = MPType.Buffered;
		else mpType = MPType.Regular;
		Log.d(TAG, "Using MP Type" + mpType.toString());
	}

	
	
	public void start(String uri) {
		Log.d(TAG,"Starting URI:"+uri);
		// Nothing starts unless validation in meldeRioSetup passed.
		if (ihs.passed) {
			switch (mpType) {
			case Regular:
				Log.d(TAG, "Start Regular");
				startRegular(uri);
				break;
			case Buffered:
				Log.d(TAG, "Start Buffered");
				startBuffered(uri);
				break;
			default:
				break;
			}
			// Set after either start path returns, even if that path only logged an error.
			isPlaying = true;
		}
	}

	public void stop() {
		
		if (ihs.passed) {
			switch (mpType) {
			case Regular:
				stopRegular();
				break;
			case Buffered:
				stopBuffered();
				break;
			default:
				break;
			}
			isPlaying = false;
		}
	}

	private void startBuffered(String uri) {
		try {
			isPlaying = true;
			streamingPlayer = new StreamingMediaPlayer(ihs);
			streamingPlayer.startStreaming(uri);
		} catch (IOException e) {
			Log.e(TAG, "Error Streaming", e);
		}
	}

	private void startRegular(String uri) {

		// The player is reused across starts unless stopRegular released it; reset returns it to
		// the idle state so setDataSource is allowed again.
		if (player == null) player = new MediaPlayer();
		player.reset();
		// Listeners hear Preparing before the source is set; if setDataSource or prepareAsync
		// throws, the error is only printed and no Playing follows.
		notifyListener(ListenerType.Preparing);
		try {
			player.setDataSource(uri);
			// Returns at once; the prepared callback set below starts playback and reports
			// Playing.
			player.prepareAsync();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer opMP) {
				opMP.start();
				notifyListener(ListenerType.Playing);
			}
		});
	}

	private void stopRegular() {
		try {
			Log.d(TAG, "Stopping Regular");
			// If stop or release throws, the catch still releases and clears the player, so
			// Stopped is reported either way.
			player.stop();
			// Releasing and dropping the player makes the next start build a fresh MediaPlayer.
			player.release();
			player = null;
		} catch (Exception e) {
			if (player != null) player.release();
			player = null;
			Log.e(TAG, "Error Stopping Regular MP");
		}
		notifyListener(ListenerType.Stopped);
	}

	private void stopBuffered() {
		Log.d(TAG, "Stopping Buffered");
		isPlaying = false;
		// Only the Regular path notifies listeners; this path reports nothing.
		streamingPlayer.stop();
	}

	/**
	 * The switch runs on the handler's thread; a null ihmpl means nobody is told, and exceptions
	 * from the listener are logged and swallowed.
	 */
	public void notifyListener(final ListenerType lt) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (ihs.ihmpl != null) {
					try {
					switch (lt) {
					case Preparing:
						ihs.ihmpl.mpLoading();
						break;
					case Playing:
						ihs.ihmpl.mpStarted();
						break;
					case Stopped:
						ihs.ihmpl.mpStopped();
						break;
					default:
						break;
					}
					} catch(Exception e) { Log.d(TAG, "Error at Notify Listener");}
				}
			}
		});

	}

	public MPType getMpType() {
		return mpType;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	/**
	 * Takes effect at the next start or stop, so one playback should start and stop under the same
	 * type.
	 */
	public void setMpType(MPType mpType) {
		this.mpType = mpType;
	}

	
}
