/*
 * Polls a remote player interface every half second on a background thread and passes each
 * non-empty status, on the thread that built this object, to a listener callback; kill() stops the
 * polling.
 */
package meldeRio.Radio.Service;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.meldeRio.Radio.Setup.meldeRioMediaPlayer;
import com.meldeRio.Radio.Setup.meldeRioMediaPlayerListener;

public class Monitor {
	protected Thread mons;
	public Monitor(final IiHMP _ihmpInterface, final meldeRioMediaPlayerListener _listener){
		Log.d(TAG, "Created");
		this._ihmpInterface = _ihmpInterface;
		this._listener = _listener;
		mons = new Thread(new Runnable(){
			public void run(){
					Looper.prepare();
					while (true){
						try {
							Thread.sleep(500);
						} catch (InterruptedException e1) {
							return; // kill() interrupts the thread to end it
						}
						try {
							final String status = _ihmpInterface.getStatus();
							if(!status.equals("")){//if there has been a change
									// Clearing the status before posting means each change is
									// reported once; the read value is then handed to the
									// handler's thread.
									_ihmpInterface.clearStatus();//clear it
								handler.post(
										new Runnable(){
											public void run(){
												Log.d(TAG, "Change Detected");
												notifyListener(status);
											}
										}
								);
							}
							
						} catch (RemoteException e) {
							Log.e(TAG, "Error in Monitor", e);
						}
					}
				
				
			}
		});
		mons.start();
		Log.d(TAG, "Monitor Running");
	}
	/**
	 * Field initializers run before the constructor body, so this handler binds to the
	 * constructing thread's looper before polling starts.
	 */
	Handler handler = new Handler();
	protected void notifyListener(String status){
		// valueOf throws unless the status exactly names a ListenerType constant; constants other
		// than the three below fall through to default.
		meldeRioMediaPlayer.ListenerType lt = meldeRioMediaPlayer.ListenerType.valueOf(status);
		switch (lt){
		case Preparing:
			_listener.mpLoading();
			break;
		case Playing:
			_listener.mpStarted();
			break;
		case Stopped:
			_listener.mpStopped();
			break;
		default:
			break;
		}
	}
	public void kill(){
		// An interrupt during the remote call is seen at the next sleep, which then throws and
		// returns.
		mons.interrupt();
	}
	private String TAG = "ServiceMonitor";
	IiHMP _ihmpInterface;
	meldeRioMediaPlayerListener _listener;
}
