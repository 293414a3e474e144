package com.meldeRio.Radio.Setup;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Buffered playback: downloads the stream into a file in the app's cache folder and, once the
 * first INTIAL_KB_BUFFER KB are in, plays that file with a MediaPlayer while the download goes on.
 */
public class StreamingMediaPlayer {

	private meldeRioSetup setup;
	private HttpGet request = null;
	private volatile MediaPlayer player = null; // set by the download thread
	String TAG = "StreamingMediaPlayer";

	public StreamingMediaPlayer(meldeRioSetup setup) {
		this.setup = setup;
	}

	public void startStreaming(String uri) throws IOException {
		final meldeRioMediaPlayer iMP = setup.getiMP();
		final File bufferFile = new File(setup.context.getCacheDir(), "downloadingMediaFile");
		final OutputStream out = new FileOutputStream(bufferFile);
		final HttpGet get = new HttpGet(uri);
		request = get;
		iMP.notifyListener(meldeRioMediaPlayer.ListenerType.Preparing);
		new Thread(new Runnable() {
			@Override
			public void run() {
				long total = 0;
				try {
					try {
						InputStream in = new DefaultHttpClient().execute(get).getEntity().getContent();
						byte[] buffer = new byte[16384];
						for (int n; (n = in.read(buffer)) != -1;) {
							out.write(buffer, 0, n);
							total += n;
							if (player == null && total >= iMP.INTIAL_KB_BUFFER * 1024L) {
								player = new MediaPlayer();
								player.setDataSource(bufferFile.getAbsolutePath());
								player.prepare();
								player.start();
								iMP.notifyListener(meldeRioMediaPlayer.ListenerType.Playing);
							}
						}
					} finally {
						out.close();
					}
				} catch (IOException e) {
					// stop() aborts the request, which ends the download here.
					Log.d(TAG, "Download ended: " + e);
				}
			}
		}).start();
	}

	public void stop() {
		if (request != null) request.abort();
		if (player != null) {
			player.stop();
			player.release();
		}
	}
}
