package com.meldeRio.Radio.Setup;

import android.app.Activity;
import android.content.res.Resources;
import android.media.MediaPlayer;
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

public class meldeRioSetup {

	private Activity activity;
	private InputStream inputStream;
	private MediaPlayer mediaPlayer;
	private String extraKey="";
	private Resources resources;
	
	private String AppRefName="", mediaStreamPath = "", projectName = "", packageName = "";
	private String AdKey = "";
	private String decodedKey;
	Boolean passed = false;
	private String appName;
	
	public meldeRioSetup(Activity mainAct) {
		
		this.activity = mainAct;
		this.packageName = activity.getPackageName();
		/* Proceed to further initialization */
		/* Get the Information from the resources first */
		getResourceValues();
		
		/* Check here if the user is allowed to continue */
		this.passed = checkKey(projectName, extraKey);
		if (!passed){
			return;
		}
		checkSite();
		pre_prepareMP();
		
		/* All the values we need are now on the related
		 * variables. We should be ok to Load up our Ad Views
		 * And be able to display our ads.
		 * */
		setupAdView();
	}	
	
	private void setupAdView() {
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
	
	private View findViewByName(String viewName) {
		Resources res = resources;
		int rID = res.getIdentifier(this.packageName+":id/"+viewName, null, null);		
		return activity.findViewById(rID);
		
	}
	
	private void getResourceValues() {
		Resources res = activity.getResources();
		resources = res;
		/* Get Important Values from the string resources */
		projectName = getRValue("app_name");
		AppRefName = getRValue("hello");
		AdKey = getRValue("adKey");
		extraKey = getRValue("extra");
	}
	
	private String getRValue(String valueName) {
		Resources res = resources;
		int rID = 0;
		rID = res.getIdentifier(this.packageName+":string/"+valueName, null, null); 
		return res.getString(rID);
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
 
	private void checkSite(){
		String result = "";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("app_name", this.AppRefName));
        //http post
        try{
        		HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost("http://www.radio-setup.example/worldradios/getStream.php");
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));       	
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                inputStream = entity.getContent();
                Log.d("log_tag", "connection success ");
        }catch(Exception e){
        Log.e("log_tag", "Error in http connection "+e.toString());
        }
        //convert response to string
        try{
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,"iso-8859-1"),8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null){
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
                JSONArray jArray = new JSONArray(result);
                for(int i=0;i<jArray.length();i++){
                        JSONObject json_data = jArray.getJSONObject(i);
                        mediaStreamPath = json_data.getString("stream");
                        Log.d("log_tag", "Found Stream " + mediaStreamPath);
                }
        }catch(JSONException e){
                Log.e("log_tag", "Error parsing data "+e.toString());
        }
	}

}
