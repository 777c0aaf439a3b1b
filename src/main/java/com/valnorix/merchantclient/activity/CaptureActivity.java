/*
 * Runs a camera barcode-scanning screen and decides where the decoded text goes. Camera start-up
 * is tied to the preview surface: onResume opens the camera at once if the surface still exists,
 * otherwise it registers for surfaceCreated, and initCamera opens the CameraManager driver and
 * builds one CaptureActivityHandler. onPause stops that handler and closes the driver, so every
 * resume starts the camera again. handleDecode takes a decoded Result, beeps, may broadcast the
 * text back to a WebActivity caller, and then opens a link or shows plain text in WebActivity.
 * hasSurface and captureHandler are the shared state that keep these steps in order.
 */
package com.valnorix.merchantclient.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.valnorix.merchantclient.R;
import com.valnorix.merchantclient.ToastHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zxing.camera.CameraManager;
import com.zxing.decoding.CaptureActivityHandler;
import com.zxing.decoding.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,View.OnClickListener {

	/**
	 * Null whenever the camera is not running; it is created only in initCamera after the driver
	 * opens, and cleared in onPause.
	 */
	private CaptureActivityHandler captureHandler;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume checks it to choose between
	 * opening the camera now and waiting for the callback.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Recomputed on every resume from the ringer mode, and read by both initBeepSound and
	 * playBeepSound.
	 */
	private boolean playBeep;
	private boolean resumed;
	private ViewfinderView viewfinderView;
	private final int resultCode=0;
	/**
	 * Class name of the launching screen, from the "source" extra; handleDecode compares it with
	 * webActivityClassName.
	 */
	private String source;
	private final String webActivityClassName="com.valnorix.merchantclient.activity.WebActivity";
	/**
	 * From the "action" extra, default 1; a value of 0 makes handleDecode finish right after
	 * broadcasting to a WebActivity caller.
	 */
	private int action=1;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera);
        readIntentExtras();

        // Sets up the shared CameraManager that initCamera and onPause later reach through
        // CameraManager.get().
        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        findViewById(R.id.back).setOnClickListener(this);
        
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

	private void readIntentExtras() {
		Intent intent=getIntent();
		source=intent.getStringExtra("source");
		action=intent.getIntExtra("action", 1);
	}

    @Override
    protected void onResume() {
        super.onResume();
        
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // A surface kept across the pause can be used straight away; otherwise the camera opens
        // from surfaceCreated once this callback is registered.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
	        surfaceHolder.addCallback(this);
	        // This is the push-buffer surface type that older Android versions need for a camera
	        // preview.
	        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Both stay null here, and initCamera passes these nulls to the CaptureActivityHandler it
        // creates.
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
    	// Silent and vibrate modes turn the beep off; only the normal ringer mode keeps it.
    	if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
    	    playBeep = false;
    	}
        initBeepSound();
        resumed=true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is stopped and dropped before the driver closes, and setting it to null lets
        // initCamera build a fresh one on the next resume.
        if (captureHandler != null) {
        	captureHandler.quitSynchronously();
        	captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    public void handleDecode(Result rawResult, Bitmap barcode) {
    	inactivityTimer.onActivity();
		playBeepSound();
    	String resultString = rawResult.getText();
    	// A WebActivity caller gets the text broadcast on the scanner_result action; when action
    	// is 0 the screen closes here and the routing below is skipped.
    	if(this.webActivityClassName.equals(source)==true) {
    		Intent intent=new Intent("com.valnorix.app.action.scanner_result");
    		intent.putExtra("scanner_result", resultString);
    		sendBroadcast(intent);
    		if(this.action==0){
    			finish();
    			return;
    		}
    	}
        // An empty result only shows a toast and opens nothing.
        if (resultString.equals("")) {
    		ToastHelper.showToast(getApplicationContext(), "Scan failed!", Toast.LENGTH_SHORT).show();
    	}else {
    		// These links go to the system as an ACTION_VIEW intent rather than to WebActivity.
    		if (resultString.startsWith("http://weixin.qq.com")) {
    			Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(resultString));  
                startActivity(viewIntent);  
    		} else if(resultString.startsWith("http://")||resultString.startsWith("https://")){
    			String regex = "(?<=http://|\\.)m.*?\\.(com|cn|net|org|biz|info|cc|tv)";
    			Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
    			Matcher matcher = pattern.matcher(resultString);
    			if (matcher.find()){
    				Intent intent = new Intent();
    				intent.setClass(this, WebActivity.class);
    	    		intent.putExtra("url", resultString);
    	    		startActivity(intent);
    			} else {
    				Intent intent = new Intent();
    				intent.setClass(this, WebActivity.class);
    	    		intent.putExtra("url", resultString);
    	    		startActivity(intent);
    			}
    		} else {
    			// plain text is escaped so scanned content cannot inject markup into the page
    			String html = "<html><body><font size=14>" + TextUtils.htmlEncode(resultString) + "</font></body></html>";
    			Intent intent = new Intent();
    			intent.setClass(this, WebActivity.class);
    			intent.putExtra("urlcontent", html);
    			startActivity(intent);
    		} 
    	}
	}
    
	/**
	 * If opening the driver throws, the method returns before a handler exists, so getHandler
	 * stays null and no decoding starts. The null check keeps it to one handler per resume.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
		    CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
		    return;
		} catch (RuntimeException e) {
		    return;
		}
		if (captureHandler == null) {
		    captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard stops a repeated surfaceCreated from opening the driver a second time.
		if (!hasSurface) {
		    hasSurface = true;
		    initCamera(holder);
		}
    }

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume wait for surfaceCreated before it opens the
		// camera.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Returns null while the camera is closed or failed to open.
	 */
	public Handler getHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * Builds the player once, only when beeping is allowed, and plays the raw beep resource on the
	 * music stream at 0.1 volume per channel. On IOException the player is dropped, which makes
	 * playBeepSound do nothing.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
		    setVolumeControlStream(AudioManager.STREAM_MUSIC);
		    mediaPlayer = new MediaPlayer();
		    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		    mediaPlayer.setOnCompletionListener(beepCompletionListener);
		    AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
		    try {
		    	mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
		    	file.close();
		    	mediaPlayer.setVolume(0.1f, 0.1f);
		    	mediaPlayer.prepare();
		    } catch (IOException e) {
		    	mediaPlayer = null;
		    }
		}
    }

    private void playBeepSound() {
		// Both checks are needed: playBeep may be false for this resume even though a player built
		// on an earlier resume still exists.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
    }

    private final MediaPlayer.OnCompletionListener beepCompletionListener=new BeepCompletionListener(this);

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

}
