/*
 * Runs a streaming radio screen around a meldeRioSetup object. The first onResume creates that
 * object with this activity as its listener, and its finishedSetup callback builds the controls
 * only when getState() is true. prepareViews must run before additionalSetup. additionalSetup ties
 * the volume bar to the music stream and registers player callbacks that swap the control row
 * between a loading label and the play, gap and record views. It then creates the Recorder, sets
 * fonts and click handlers, and finally calls play. The rs, ihr, audio and view fields are shared
 * by every handler, and the views and audio stay null until setup succeeds.
 */
package com.meldeRio.RadioStation.PID15;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.meldeRio.Radio.Setup.meldeRioSetup;
import com.meldeRio.Radio.Setup.Recorder;
import com.meldeRio.Radio.Setup.meldeRioMediaPlayerListener;
import com.meldeRio.Radio.Setup.meldeRioRadioSetupListener;

import java.io.File;

public class MainActivity extends Activity implements  meldeRioRadioSetupListener {
	private String TAG = "RadioStation PID15";
    ImageView actButton;
    ImageView recButton;
    SeekBar volumeBar;
    TextView textLoading, textRecording;
    LinearLayout actLay;
    /**
     * Scratch layout params reused by the three view builders; each assigns a new object before
     * applying it, so the field ends up holding the gap's params.
     */
    private LinearLayout.LayoutParams actl;
    private AudioManager audio;
    private View viewGap;
    /**
     * Set in onCreate and cleared by the first onResume.
     */
    boolean isStartup;
    
    //class vars
    meldeRioSetup rs;
    Recorder ihr; // to hold recorder class
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        isStartup = true;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// meldeRioSetup is built only on the first resume of this instance. Later resumes keep the
    	// same rs, and finishedSetup is the callback that continues setup.
    	if(isStartup){
    		isStartup = false;
    		rs = new meldeRioSetup(this);
    	}
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mnumain, menu);

		return true;
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Only the exit item is handled; rs is null only before the first onResume, hence the
    	// check. True is returned for every item, so unknown ids also count as consumed.
    	switch (item.getItemId()) {
	    case R.id.mnuExit:
	      if(rs != null){
	    	  rs.stop();
	      }
	      finish();
	      break;    
    	}
    
		return true;
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = false;
    	// Back sends the task to the background without finishing the activity. Each volume key
    	// moves STREAM_MUSIC one step and then syncs the bar to the new level. Returning false for
    	// other keys leaves them to the system.
    	switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			moveTaskToBack(true);
			handled	= true;
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (volumeBar == null) break; // before setup, the system takes the key
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			volumeBar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			handled	= true;
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (volumeBar == null) break;
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			volumeBar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
			handled	= true;
			break;
		default:
			break;
		}
    	
    	return handled;
    }
    
    @Override
    public void onBackPressed(){
    	// Matches the back key in onKeyDown: the activity is kept rather than finished.
    	moveTaskToBack(true);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("Confirm Send E-mail?");
    	builder.setMessage("Report \"" + rs.getAppName() + "\" is not working?")
    	       .setCancelable(false)
    	       .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	           }
    	       })
    	       .setPositiveButton("Email", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   try{
    	        		   // Playback is stopped and the button reset before the mail client
    	        		   // opens; location and language come from the setup object's string
    	        		   // lookups.
    	        		   setActButton(false);
    	        		   rs.stop();
    		        		Uri emailUri = Uri.parse("mailto:feedback@vendor.example");
    		        		Intent reportEmail = new Intent(Intent.ACTION_SENDTO, emailUri);
    		        		reportEmail.putExtra (Intent.EXTRA_SUBJECT, "\"" + rs.getAppName() + "\" is not working.");
    		        		reportEmail.putExtra (Intent.EXTRA_TEXT, "\"" + rs.getAppName() + "\" is not working.\r\n\r\n" +
    		        				"Location: " + rs.getJString("location") + "\r\n" + 
    		        				"Language: " + rs.getJString("language") + "\r\n\r\n" +
    		        				"http://INTENT_NAME.radiostation.vendor.example/\n");
    		        		
    		        		startActivity(reportEmail);
    	        	   } catch (Exception ex) {
    	 					Log.e(TAG, ex.toString());
    	 					Log.e(TAG, ex.toString());
    	 					// Only a missing mail handler, found by the exception text, is shown
    	 					// to the user; other failures are just logged.
    	 					if(ex.toString().contains("No Activity found")){
    	 						Toast.makeText(getApplicationContext(), "Couldn't start email.\nIt appears you may not have an email client", Toast.LENGTH_LONG).show();
    	 					}
    	 	        }
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();
    	
    	return super.onCreateDialog(id);
    }

	@Override
	public void finishedSetup() {
		// getState() returns a Boolean here, since toString is called on it. On false no views are
		// prepared, so the volume keys fall through to the system.
		Log.d(TAG, "STATE:" + rs.getState().toString());
		if(rs.getState()){
			prepareViews();
			additionalSetup();
		}
	}
	
	private void prepareViews(){
		
		// Only the layout, loading label and volume bar come from XML; the play, record and gap
		// views are made in code and added to actLay by switchAnimation.
		actLay = (LinearLayout)findViewById(R.id.actLayout);
		textLoading = (TextView)findViewById(R.id.textLoading);
		volumeBar = (SeekBar)findViewById(R.id.skVolume);
		actButton = getActionButton();
		recButton = getRecButton();
		viewGap = getGapper();
	}
		
	private void additionalSetup(){
		//Setting up volume
		audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// The bar range equals the stream's step count, so progress maps one-to-one to a volume
		// index; with a max of 15, progress 7 sets index 7.
		volumeBar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	        @Override
	        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	                // This also fires for setProgress calls from the volume keys (fromUser false),
	                // which just set the same volume again.
	                audio.setStreamVolume(AudioManager.STREAM_MUSIC,progress ,AudioManager.FLAG_SHOW_UI);
	        }
	        @Override
	        public void onStartTrackingTouch(SeekBar seekBar) {
	        }
	        
	        @Override
	        public void onStopTrackingTouch(SeekBar seekBar) {
	        }
	    });
		
		// Loading shows the label and resets recording. Started shows the buttons with the pause
		// icon. Stopped shows the play icon and stops any recording. All three use textRecording,
		// directly or through setRecButton, and setTextFont only assigns it further down this
		// method.
		rs.setIhmpl(new meldeRioMediaPlayerListener(){

			@Override
			public void mpLoading(){
				Log.d(TAG, "mpLoading Called");
				switchAnimation(true);
				setRecButton(false);
				// Must follow setRecButton, which always makes the label visible.
				textRecording.setVisibility(View.GONE);
			}
			
			@Override
			public void mpStarted() {
				Log.d(TAG, "mpStarted Called");
				switchAnimation(false);
				setActButton(true);
				textRecording.setVisibility(View.VISIBLE);
			}

			@Override
			public void mpStopped() {
				Log.d(TAG, "mpStopped Called");
				switchAnimation(false);
				setActButton(false);
				ihr.stop();
				setRecButton(false);
			}
		});
		
		rs.checkSite();
		// Created before play so the record button and mpStopped have an ihr to use.
		ihr = new Recorder(rs); // setup recording
		
		setTextFont();
		
		// Playback starts last, once the listener, recorder and labels exist.
		rs.play();
	}
	   
	private ImageView getActionButton(){
		ImageView newActBtn = new ImageView(this);
		Display display = getWindowManager().getDefaultDisplay(); 
		// A quarter of the screen width gives a square button; a 480 px wide display yields 120 x
		// 120.
		int disWidth = (display.getWidth()/4);
		actl = new LinearLayout.LayoutParams(disWidth,disWidth);
		actl.gravity = Gravity.LEFT;
		newActBtn.setLayoutParams(actl);
		newActBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Toggles on rs.isPlaying(); the icon changes later through the player callbacks,
				// not here.
				if(rs.isPlaying()){
					rs.stop();
				}else{
					rs.play();
				}
			}
		});
		return newActBtn;
	}
	
	private ImageView getRecButton(){
		ImageView newActBtn = new ImageView(this);
		Display display = getWindowManager().getDefaultDisplay(); 
		int disWidth = (display.getWidth()/4);
		actl = new LinearLayout.LayoutParams(disWidth,disWidth);
		actl.gravity = Gravity.RIGHT;
		
		newActBtn.setLayoutParams(actl);
		newActBtn.setBackgroundResource(R.drawable.rec_off);
		newActBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Stopping always resets the button. Starting is allowed only while the stream
				// plays; otherwise the tap does nothing.
				if(ihr.isRecording()){
					ihr.stop();
					setRecButton(false);
				}else{
					if(rs.isPlaying()){
						ihr.start();
						setRecButton(true);
					}
				}
			}
		});
		return newActBtn;
	}
	
	private void setTextFont(){
		// One asset font is applied to every label; the location, language and description texts
		// come from rs.getJString.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/arialroundedmtbold_.ttf");
		
		TextView textToSet = (TextView)findViewById(R.id.titleBAR);
		textToSet.setTypeface(tf);        
		
		textToSet = (TextView)findViewById(R.id.textLocation);
		textToSet.setTypeface(tf);
		textToSet.setText(rs.getJString("location"), TextView.BufferType.SPANNABLE);
		
		textToSet = (TextView)findViewById(R.id.textLanguage);
        textToSet.setTypeface(tf);
        textToSet.setText("Language: " + rs.getJString("language"), TextView.BufferType.SPANNABLE);
        
        textToSet = (TextView)findViewById(R.id.textDescription);
        textToSet.setTypeface(tf);        
        textToSet.setText(rs.getJString("description"), TextView.BufferType.SPANNABLE);
        
        textToSet = (TextView)findViewById(R.id.textVolume);
        textToSet.setTypeface(tf);
        
        textToSet = (TextView)findViewById(R.id.textGetApp);
        textToSet.setTypeface(tf);
        
        textToSet = (TextView)findViewById(R.id.textReport);
        textToSet.setTypeface(tf);
        
        textToSet = (TextView)findViewById(R.id.textLoading);
        textToSet.setTypeface(tf);
        
        textRecording = (TextView)findViewById(R.id.textRecording);
        textRecording.setTypeface(tf);
        
        // One builder is shared across taps; each tap sets its title and items again before
        // creating a new dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        textRecording.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The folder is read on every tap, so new recordings show up without rebuilding
				// the screen.
				final CharSequence[] items = getFileList();
				builder.setTitle("Pick a Recording");
		    	builder.setItems(items, new DialogInterface.OnClickListener() {
		    	    public void onClick(DialogInterface dialog, int item) {
		    	    	// Picking an entry stops the stream and hands the file to any app that
		    	    	// views mp3 audio; if none exists, the error is only printed.
		    	    	rs.stop();
		    	  	    
		    	  	  	Intent intent = new Intent(Intent.ACTION_VIEW);
		 		        Uri data = Uri.parse("file:///sdcard/media/recording/" + items[item]);
		 		        intent.setDataAndType(data, "audio/mp3");
		 				try {
		 					startActivity(intent);
		 				} catch (ActivityNotFoundException e) {
		 					e.printStackTrace();
		 				}
		    	    }
		    	});
		    	AlertDialog alert = builder.create();
		    	alert.show();
			} 
			
			private CharSequence[] getFileList(){
				File recFolder = new File("/sdcard/media/recording/"); 
	    		// Makes the folder if it is absent; an empty folder gives an empty picker.
	    		recFolder.mkdirs();
	    		File[] files = recFolder.listFiles();
	    		// listFiles() gives null when the folder can't be read
	    		if (files == null) {
	    			return new CharSequence[0];
	    		}
	    		CharSequence[] names = new CharSequence[files.length];
	    		for (int x = 0; x < files.length; x++){
	    			names[x] = files[x].getName();
	    		}
				return names;
			}          
		});
        
        TextView textGetFree= (TextView)findViewById(R.id.textGetApp);
        textGetFree.setTypeface(tf);
        textGetFree.setOnClickListener(new OnClickListener() {
        	
			public void onClick(View v) {
    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/m/radio_apps/contact/"));
    			startActivity(intent);
			}
		});
        
        TextView textReportApp = (TextView)findViewById(R.id.textReport);
        textReportApp.setTypeface(tf);
        textReportApp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The id is not used by onCreateDialog, which builds the same report dialog for
				// any id.
				showDialog(0);
			}
		});
	}
	
	private void setActButton(Boolean start){
		try{
			// The button is made clickable again on each state change.
			actButton.setClickable(true);
			
			if(start){
				actButton.setBackgroundResource(R.drawable.icon_pause);
			}else{
				actButton.setBackgroundResource(R.drawable.icon_play);
			}
		} catch (Exception ex) {
			Log.e(TAG, "ActionButton", ex);
		}
	}
	
	private void setRecButton(Boolean Recording){
		textRecording.setVisibility(View.VISIBLE);
		try{
			// While recording, the label is green and not clickable, so the recordings list can't
			// open; otherwise it is blue and opens the list.
			if(Recording){
				recButton.setBackgroundResource(R.drawable.rec_on);
				textRecording.setText("Recording in Progress...");
				textRecording.setTextColor(getResources().getColor(R.color.text_color_green));
				textRecording.setClickable(false);
			}else{
				recButton.setBackgroundResource(R.drawable.rec_off);
				textRecording.setText("Access Recordings");
				textRecording.setTextColor(getResources().getColor(R.color.text_color_blue));
				textRecording.setClickable(true);
			}
		} catch (Exception ex) {
			Log.e(TAG, "ActionButton", ex);
		}
	}
	
	private void switchAnimation(boolean animationOn){
		Log.d(TAG, "Switch Animation Called");
		// The row is rebuilt from scratch each time, so no view is added while it already has a
		// parent. Loading shows only the label; otherwise it shows the play button, gap and record
		// button in that order.
		actLay.removeAllViews();
		if(animationOn){
			textLoading.setVisibility(View.VISIBLE);
			actLay.addView(textLoading);
			textLoading.setVisibility(View.VISIBLE);
			Log.d(TAG, "Animation Loaded");
		}else{
			actLay.addView(actButton);
			actLay.addView(viewGap);
			actLay.addView(recButton);
			Log.d(TAG, "Animation NOT Loaded");
		}
		actLay.invalidate();
	}
	
	private View getGapper(){
		ImageView newGapper = new ImageView(this);
		Display display = getWindowManager().getDefaultDisplay(); 
		int disWidth = (display.getWidth()/4);
		// The gap spans half the screen width, so with two quarter-width buttons the row fills the
		// width; at 480 px that is 120 + 240 + 120.
		actl = new LinearLayout.LayoutParams((disWidth*2),disWidth);
		newGapper.setLayoutParams(actl);
		return newGapper;
	}

}
