/*
 * Receives meldeRioMediaPlayer's loading, started and stopped events on the handler's thread.
 */
package com.meldeRio.Radio.Setup;

public interface meldeRioMediaPlayerListener {

	public void mpLoading();
	public void mpStarted();
	public void mpStopped();
	
}
