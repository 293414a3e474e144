package com.meldeRio.Radio.Setup;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

/**
 * Built from an Activity or Service. The host must implement meldeRioRadioSetupListener, or the cast
 * throws ClassCastException.
 */
public class meldeRioSetup implements meldeRioRadioSetupListener {

	
	protected   meldeRioRadioSetupListener ihrsl = null;
	meldeRioMediaPlayerListener ihmpl = null;

	Resources resources;
	/**
	 * Written from the network-check thread as well as the constructing thread.
	 */
	Boolean passed = false;
	Activity activity = null;
	Context activity2 = null;
	String extraKey = "";
	Handler handler = new Handler();
	String TAG = "meldeRioSetup";
	String appName = "";
	String AppRefName = "";
	String packageName = "";
	String mediaStreamPath = "";
	String AdKey = "";
	
	
	Service service = null;
	meldeRioSetup self;
	protected String _type = "Activity";
	protected meldeRioMediaPlayer iMP;
	
	
	public meldeRioSetup(Activity mainAct) {
		self = this;
		init(mainAct);
	}
	

	public meldeRioSetup(Service mainService) {
		self = this;
		_type = "Service";
		service = mainService;
		activity2 = mainService;
		ihrsl = (meldeRioRadioSetupListener) mainService;
		// Resource values must be loaded before rsValidate reads the package name, app name and
		// extra key.
		getResourceValues();

		
		passed = new rsValidate(self).yekChk();
		iMP = new meldeRioMediaPlayer(self);
		
		try {
			// Optional: a host without the player listener just gets no playback callbacks.
			ihmpl = (meldeRioMediaPlayerListener) mainService;
		} catch (Exception e) {
			Log.e(TAG, "Main Activity Doesn't Implement ihmpl");
		}
		checkNetwork();
		
	}
	
	private void init(Activity mainAct) {
		activity = mainAct;
		activity2 = mainAct;
		ihrsl = (meldeRioRadioSetupListener) mainAct;
		// Resource values must be loaded before rsValidate reads the package name, app name and
		// extra key.
		getResourceValues();

		
		passed = new rsValidate(self).yekChk();
		
		iMP = new meldeRioMediaPlayer(self);
		
		try {
			ihmpl = (meldeRioMediaPlayerListener) mainAct;
		} catch (Exception e) {
			Log.e(TAG, "Main Activity Doesn't Implement ihmpl");
		}

		checkNetwork();
		
	}
	
	
	private void checkNetwork() {
	
		Runnable chkNet = new Runnable(){
			
				@Override
				public void run() {
					// Runs on a new thread, which needs a Looper before a Toast can be made from
					// it.
					Looper.prepare();
			        ConnectivityManager cm = (ConnectivityManager)activity2.getSystemService(Context.CONNECTIVITY_SERVICE);
			        // devices without a mobile or wifi radio report no network info for that type
			        NetworkInfo mobileInfo = cm.getNetworkInfo(0);
			        NetworkInfo wifiInfo = cm.getNetworkInfo(1);
			        // 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI. Setup fails only
			        // when neither one is connected.
			        if ((mobileInfo == null || !mobileInfo.isConnected()) && (wifiInfo == null || !wifiInfo.isConnected())) {
			        	Log.d(TAG, "NO Network Connection!");
			        	Toast.makeText(activity2, "There is no Internet Connection Detected.", Toast.LENGTH_LONG).show();
			        	passed = false;
			        	finishedInitial();
			        } else {
			        	Log.d(TAG, "Network Connection Found!");
			        	finishedInitial();
			        }
				}
			};
			try
			{
				(new Thread(chkNet)).start();
			} catch (Exception ex) {
				Log.e(TAG, ex.toString());
			}
	
	
	}
	
	
	public void finishedInitial() {
		Log.d(TAG,"Super finishedInital");
		if (!passed) {
			Toast.makeText(activity2, "Could not retrieve Radio Stream Address, Please try again later", Toast.LENGTH_LONG).show();
		} else {
			finishedSetup();
		}
	}

	public void getResourceValues() {
		try {
			// A failure part way through leaves the remaining fields at their empty defaults.
			this.packageName = activity2.getPackageName();
			resources = activity2.getResources();
			this.appName = getRValue("app_name");
			this.AppRefName = getRValue("app_ref_name");
			this.AdKey = getRValue("adKey");
			this.extraKey = getRValue("extra");
		} catch (Exception ex) {
			Log.d(TAG, ex.toString());
		}
	}

	public String getYek() {
		return extraKey;
	}

	/**
	 * Returns null when the id is not found, or when built from a Service, which leaves activity
	 * null.
	 */
	public View findViewByName(String viewName) {
		View v = null;
		try {
			int rID = resources.getIdentifier(packageName + ":id/"
					+ viewName, null, null);
			v = activity.findViewById(rID);
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}

		return v;
	}

	/**
	 * Returns an empty string when the named string resource cannot be read.
	 */
	public String getRValue(String valueName) {
		String rString = "";
		try {
			int rID = resources.getIdentifier(packageName + ":string/"
					+ valueName, null, null);
			rString = resources.getString(rID);
			Log.d(TAG, rString);
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
		return rString;
	}
	
	public String getAppName() {
		return appName;
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public String getAppRefName() {
		return AppRefName;
	}
	
	public Boolean getState() {
		return passed;
	}
	
	public void setIhmpl(meldeRioMediaPlayerListener ihmpl) {
		this.ihmpl = ihmpl;
	}

	@Override
	public void finishedSetup() {
		if (ihrsl != null) {
			// Posted so the listener runs on the constructing thread rather than the network-check
			// thread.
			Runnable fs = new Runnable() { @Override public void run() {ihrsl.finishedSetup();}};
			handler.post(fs);
		}
	}


	public meldeRioMediaPlayer getiMP() {
		return iMP;
	}


	public void setiMP(meldeRioMediaPlayer iMP) {
		this.iMP = iMP;
	}


	public void setIhrsl(meldeRioRadioSetupListener ihrsl) {
		this.ihrsl = ihrsl;
	}


	public void play() {
		iMP.start(mediaStreamPath);
	}

	public void stop() {
		iMP.stop();
	}


	public String getAdKey() {
		return AdKey;
	}


	public boolean isPlaying() {
		return iMP!=null?iMP.isPlaying():false;
	}
	
}
