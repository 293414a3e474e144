/*
 * Prepares a radio app from its host Activity or Service. It reads string resources by name,
 * validates the bundled extra key against the app name through rsValidate, builds the
 * meldeRioMediaPlayer, then checks connectivity on a background thread. When both checks pass,
 * finishedSetup posts the host's meldeRioRadioSetupListener back to the constructing thread, after
 * adding an ad bar for an Activity host; otherwise a toast reports failure. checkSite fetches the
 * station record over HTTP POST and stores the stream path that play passes to the player, so it
 * must run before play. The passed flag is shared with meldeRioMediaPlayer, which ignores start
 * and stop while it is false.
 */
package com.meldeRio.Radio.Setup;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built from an Activity or Service. The host must implement meldeRioRadioSetupListener, or the cast
 * throws ClassCastException.
 */
public class meldeRioSetup implements meldeRioRadioSetupListener {

	
	protected   meldeRioRadioSetupListener ihrsl = null;
	meldeRioMediaPlayerListener ihmpl = null;

	Resources resources;
	/**
	 * Set by key validation in the constructor and cleared by a failed network check;
	 * meldeRioMediaPlayer reads it directly at each call.
	 */
	Boolean passed = false;
	Activity activity = null;
	Context context = null;
	String extraKey = "";
	/**
	 * Created with the constructing thread's Looper; finishedSetup posts here so the host callback
	 * leaves the network-check thread.
	 */
	Handler handler = new Handler();
	String TAG = "meldeRioSetup";
	String appName = "";
	String AppRefName = "";
	String packageName = "";
	/**
	 * Empty until checkSite finds a stream; each record in the reply overwrites it, so the last
	 * one wins.
	 */
	String mediaStreamPath = "";
	String AdKey = "";
	private InputStream inputStream;
	private MediaPlayer mediaPlayer;
	private String decodedKey;
	/** The station's record from the last checkSite; null until one arrives. */
	private JSONObject stationRecord;
	
	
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
		context = mainService;
		ihrsl = (meldeRioRadioSetupListener) mainService;
		// Resources must be loaded before validation, because rsValidate reads the package name,
		// app name and extra key from this object.
		getResourceValues();

		
		passed = new rsValidate(self).yekChk();
		iMP = new meldeRioMediaPlayer(self);
		
		try {
			// The player listener is optional; the ClassCastException from a host without it is
			// caught, ihmpl stays null and player events go unreported.
			ihmpl = (meldeRioMediaPlayerListener) mainService;
		} catch (Exception e) {
			Log.e(TAG, "Main Activity Doesn't Implement ihmpl");
		}
		// Must come after validation: the background thread reads passed in finishedInitial and
		// may set it false, which a later validation would overwrite.
		checkNetwork();
		
	}
	
	/**
	 * Runs the same sequence as the Service constructor, but also keeps the Activity so
	 * findViewByName and the ad bar can reach its views.
	 */
	private void init(Activity mainAct) {
		activity = mainAct;
		context = mainAct;
		ihrsl = (meldeRioRadioSetupListener) mainAct;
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
					// Gives this worker thread a Looper, which Toast.makeText needs when called
					// off the main thread.
					Looper.prepare();
			        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			        // devices without a mobile or wifi radio report no network info for that type
			        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			        // Setup fails only when neither one is connected.
			        if ((mobileInfo == null || !mobileInfo.isConnected()) && (wifiInfo == null || !wifiInfo.isConnected())) {
			        	Log.d(TAG, "NO Network Connection!");
			        	Toast.makeText(context, "There is no Internet Connection Detected.", Toast.LENGTH_LONG).show();
			        	passed = false;
			        	// Both branches end in finishedInitial, which decides by passed; setting
			        	// it false here makes the host get the failure toast instead of
			        	// finishedSetup.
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
	
	
	/**
	 * Runs on the network-check thread; one failure toast covers both a rejected key and a missing
	 * connection.
	 */
	public void finishedInitial() {
		Log.d(TAG,"Super finishedInital");
		if (!passed) {
			Toast.makeText(context, "Could not retrieve Radio Stream Address, Please try again later", Toast.LENGTH_LONG).show();
		} else {
			finishedSetup();
		}
	}

	/**
	 * A missing resource leaves its field as an empty string, because getRValue catches the lookup
	 * failure; any other exception skips the remaining fields.
	 */
	public void getResourceValues() {
		try {
			this.packageName = context.getPackageName();
			resources = context.getResources();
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
	 * Resolves the id by name at run time; for example "layAd" is looked up as
	 * packageName:id/layAd. Returns null for a Service host (no Activity) or when the lookup
	 * throws.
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
	 * An unknown name yields id 0, getString throws, and the empty default is returned after
	 * logging.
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
		// With no setup listener set, nothing is posted, so the ad bar is skipped too.
		if (ihrsl != null) {
			// Posted so the listener runs on the constructing thread rather than the network-check
			// thread.
			// The ad bar is set up here too, once validation passed, for an Activity host.
			Runnable fs = new Runnable() { @Override public void run() {
				if (activity != null) setupAdView();
				ihrsl.finishedSetup();}};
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
		// Plays whatever path checkSite last stored; before checkSite has run, the path is empty.
		iMP.start(mediaStreamPath);
	}

	public void stop() {
		iMP.stop();
	}


	public String getAdKey() {
		return AdKey;
	}


	public boolean isPlaying() {
		// Guards against a setup whose player was cleared through setiMP.
		return iMP!=null?iMP.isPlaying():false;
	}
	
	
	private void setupAdView() {
		// Requires a LinearLayout named layAd in the Activity's current layout; the ad view is
		// built with AdKey from the adKey resource.
		LinearLayout layout = (LinearLayout) findViewByName("layAd");
		/* The AdView Something like the Ones from Google Ad Mob */
		AdWhirlLayout adWhirlLayout = new AdWhirlLayout(activity, AdKey);
		layout.addView(adWhirlLayout);
		layout.invalidate();
		
	}
		
	private MediaPlayer pre_prepareMP() {
		mediaPlayer = new MediaPlayer();
		
		if (mediaStreamPath==null || mediaStreamPath.equals("")){
			Toast.makeText(activity, "Could not retrieve Radio Stream Address, Please try again later", Toast.LENGTH_LONG).show();
			Log.d("RadioApps", "No Stream Address Retrieved");
			return mediaPlayer;
		}
		try{
			mediaPlayer.setDisplay(null);
			mediaPlayer.setDataSource(mediaStreamPath);
			Toast.makeText(activity, "Connecting to "+ this.appName +"...", Toast.LENGTH_LONG).show();
		}catch (IllegalArgumentException e){
			Toast.makeText(activity, "ERROR Connecting to "+ appName +"!", Toast.LENGTH_LONG).show();
			Log.d("Pinoy App", "Error Connecting at Illegal Argument Exception");
			Log.d("Pinoy App", e.toString());
			e.printStackTrace();
		}catch (IllegalStateException e){
			Toast.makeText(activity, "ERROR Connecting to "+ appName +"!", Toast.LENGTH_LONG).show();
			Log.d("Pinoy App", "Error Connecting at Illegal State Exception");
			Log.d("Pinoy App", e.toString());
			e.printStackTrace();
		}catch (IOException e) {
			Toast.makeText(activity, "ERROR Connecting to "+ appName +"!", Toast.LENGTH_LONG).show();
			Log.d("Pinoy App", e.toString());
			e.printStackTrace();
		}
		try {
			mediaPlayer.prepareAsync();
		}catch(Exception e) {
			Toast.makeText(activity, "ERROR Connecting to "+ appName +"!", Toast.LENGTH_LONG).show();
		}
		return mediaPlayer;
	}
	
    /* Decodes the bundled key with the package name
     * and compares the result to the app name.
     */ 
	
	private Boolean checkKey(String compare, String extraKey) {
		Decoder p = new Decoder(this.packageName);
		decodedKey = p.decode(extraKey);
		Boolean res = decodedKey.equals(compare);
		return res;
	}
	
 private class Decoder{
		
		private String key;
		
		public Decoder(String key) {
			this.key = key;
		}
		/* Each pair of characters encodes one character as their
		 * difference; the result is then RC4-decrypted with the key.
		 * Returns an empty string on malformed input.
		 */ 

		public String decode(String message) {
			try{
				int[] charCodes = new int[message.length()];
				String pairDiffs = "";
				String code = message;
				int len = code.length()-1;
				for (int i=0;i<=len;i++){
					charCodes[i] = code.charAt(i);	
				}
				for (int i=0;i<=len;i=i+2){
					int first = charCodes[i];
					int second = charCodes[i+1];
					int diff=first-second;
					pairDiffs = pairDiffs+(char)diff;
				}
				String ret = rc4Xor(pairDiffs, key);
				return ret;
			}catch(Exception ex){
				return "";
			}
		}
		
		private String rc4Xor(String data, String rc4Key) {
			/* Plain RC4: key scheduling, then XOR of each
			 * character with the keystream.
			 */ 
			int m = 0;
			int x = 0;
			int z = 0;
			StringBuilder res = new StringBuilder();
			int[] s = new int[256];
			int[] k = new int[256];
			int t;
			int len = rc4Key.length();
			for (m = 0; m <= 255; m++) {
				char ch = rc4Key.charAt(m % len);
				k[m] = ch;
				s[m] = m;
			}
			z = 0;
			for (m = 0; m <= 255; m++) {
				z = (z + s[m] + k[m]) % 256;
				t = s[m];
				s[m] = s[z];
				s[z] = t;
			}
			
			z = 0;
			for (m = 1; m <= data.length(); m++) {
				x = (x + 1) % 256;
				z = (z + s[x]) % 256;
				t = s[x];
				s[x] = s[z];
				s[z] = t;
				int codeAt = s[x]+s[z];
				int de = s[codeAt % 256];
				char ch = data.charAt(m-1);
				int blah = ch;
				blah = blah ^ de;
				char ch2 = (char)blah;
				res.append(Character.toString(ch2));
			}
			String ret = res.toString();
			res.setLength(0);
			return ret;
		}
		
	}
	/* Gets the Address of our Audio Stream from the server,
	 * so a changed address does not need an app update.
	 */
 
	public void checkSite(){
		String result = "";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The server picks the station by AppRefName, taken from the app_ref_name resource.
		nameValuePairs.add(new BasicNameValuePair("app_name", this.AppRefName));
        //http post
        try{
        		HttpClient httpclient = new DefaultHttpClient();
                // The meldeRio.stationServer system property overrides the endpoint; without it
                // the built-in address is used.
                HttpPost httppost = new HttpPost(System.getProperty("meldeRio.stationServer",
                		"http://www.radio-setup.example/worldradios/getStream.php"));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));       	
                // Blocking network I/O, so checkSite must be called from a worker thread; Android
                // rejects network calls on the main thread at newer API levels.
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                inputStream = entity.getContent();
                Log.d("log_tag", "connection success ");
        }catch(Exception e){
        Log.e("log_tag", "Error in http connection "+e.toString());
        }
        //convert response to string
        try{
                // If the connection failed, reading inputStream throws and is logged, result stays
                // empty, and the parse below fails without changing the stored path or record.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"),8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null){
                        // Lines are rejoined with newlines, which the JSON parser treats as
                        // whitespace; ISO-8859-1 maps each byte to one char.
                        sb.append(line + "\n");
                        Log.d("log_tag", "Retrieved JSON stream");
                        }
                inputStream.close();
                result = sb.toString();
        }catch(Exception e){
        Log.e("log_tag", "Error converting result "+e.toString());
        }
        //parse json data
        try{
                // Expects a JSON array of objects that each have a stream field. With a
                // two-element array, the path and record come from the second element. An element
                // without stream throws JSONException, which ends the loop and keeps whatever
                // earlier elements set.
                JSONArray jArray = new JSONArray(result);
                for(int i=0;i<jArray.length();i++){
                        JSONObject json_data = jArray.getJSONObject(i);
                        mediaStreamPath = json_data.getString("stream");
                        stationRecord = json_data;
                        Log.d("log_tag", "Found Stream " + mediaStreamPath);
                }
        }catch(JSONException e){
                Log.e("log_tag", "Error parsing data "+e.toString());
        }
	}


	/**
	 * A field of the station record that checkSite received; "" when there is none.
	 */
	public String getJString(String name) {
		// optString returns non-string values as text, so a numeric field 5 comes back as "5".
		return stationRecord == null ? "" : stationRecord.optString(name, "");
	}

}
