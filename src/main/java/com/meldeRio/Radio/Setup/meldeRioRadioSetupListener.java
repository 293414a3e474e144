/*
 * Called after the network check and key validation pass, on the thread that built meldeRioSetup.
 */
package com.meldeRio.Radio.Setup;

public interface meldeRioRadioSetupListener {

	public void finishedSetup();
	
}
