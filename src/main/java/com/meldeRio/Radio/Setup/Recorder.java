package com.meldeRio.Radio.Setup;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Records the station's stream: start() copies it on a background thread into a new .mp3 file in
 * /sdcard/media/recording/, the folder MainActivity lists, until stop().
 */
public class Recorder {

	private meldeRioSetup setup;
	private HttpGet request = null;
	private Thread copier = null;
	String TAG = "Recorder";

	public Recorder(meldeRioSetup setup) {
		this.setup = setup;
	}

	public void start() {
		final HttpGet get = new HttpGet(setup.mediaStreamPath);
		request = get;
		copier = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File folder = new File("/sdcard/media/recording/");
					folder.mkdirs();
					OutputStream out = new FileOutputStream(File.createTempFile("recording", ".mp3", folder));
					try {
						InputStream in = new DefaultHttpClient().execute(get).getEntity().getContent();
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) != -1;) {
							out.write(buffer, 0, n);
						}
					} finally {
						out.close();
					}
				} catch (IOException e) {
					// stop() aborts the request, which ends the copy here.
					Log.d(TAG, "Recording ended: " + e);
				}
			}
		});
		copier.start();
	}

	/**
	 * Ends the copy and returns once the file is closed. Does nothing when nothing records.
	 */
	public void stop() {
		if (request == null) return;
		request.abort();
		try {
			copier.join();
		} catch (InterruptedException e) {
			Log.e(TAG, e.toString());
		}
		request = null;
		copier = null;
	}

	public boolean isRecording() {
		return request != null;
	}
}
