/*
 * Common base for the app's screens. It logs creation and destruction, reports each start and stop
 * to AppStateListener, and turns off the transition animation for every activity it starts. Two
 * behaviours are opt-in, and subclasses switch them on through the enable methods, usually in
 * onCreate. The first hides the soft keyboard when a touch lands outside the focused field. The
 * second requires two back presses within three seconds to exit. The back-press window is kept in
 * backPressed and reset by a task on the activity's own Timer, which is cancelled in onDestroy.
 */
package com.valnorix.merchantclient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.valnorix.merchantclient.AppStateListener;
import com.valnorix.merchantclient.ToastHelper;
import com.valnorix.merchantclient.util.Logger;
import com.valnorix.merchantclient.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends FragmentActivity {
	
	private boolean hideKeyboardOnTouch = false;
	private boolean exitOnBackEnabled = false;
	protected boolean backPressed = false;
	/**
	 * One timer per activity. After cancel() a java.util.Timer cannot schedule anything again.
	 */
	protected Timer timer = new Timer();
	protected ExitResetTask exitTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(this.getClass().getSimpleName(), "onCreate");
	}
	
	@Override
	public void setContentView(int layoutResID) {
	    super.setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view) {
	    super.setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
	    super.setContentView(view, params);
	}
	
	@Override
	protected void onDestroy() {
		Logger.log(this.getClass().getSimpleName(), "onDestroy");
		timer.cancel();
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 对于没有自定义Menu的基类，默认什么都不做
		return false;
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // The start passes this activity to the listener, while the stop passes nothing.
	    AppStateListener.onActivityEnter(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    AppStateListener.onActivityExit();
	}
	
	/**
     * 启用点击屏幕任意位置即关闭键盘
     */
	protected final void enableHideKeyboardOnTouch() {
	    hideKeyboardOnTouch = true;
	}
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
            // The event goes to the views first, so the keyboard decision never blocks normal
            // touch handling.
            result = super.dispatchTouchEvent(ev);
            if(hideKeyboardOnTouch && getCurrentFocus() != null) {
        		int action = ev.getAction();
        		boolean needHideKeyboard = false;
        		switch (action) {
        		case MotionEvent.ACTION_DOWN:
        		case MotionEvent.ACTION_MOVE:
        			// For down and move events the keyboard is hidden only after the finger has
        			// been down more than 100 ms. A move at 150 ms hides it, while a move at 80 ms
        			// does not. A down event has equal times, so the difference is 0 and it never
        			// hides.
        			needHideKeyboard = ev.getEventTime() - ev.getDownTime() > 100;
        			break;
        		case MotionEvent.ACTION_UP:
        			needHideKeyboard = true;
        			break;
        		default:
        		}
        		if(needHideKeyboard) {
        			InputMethodManager inputManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            		View view = getCurrentFocus();
            		if(view instanceof EditText) {
            			int editLocation[] = { 0, 0 };
            			view.getLocationOnScreen(editLocation);
            			// The bounds check is strict. For a field at (0,200) sized 300x50, a touch
            			// at (100,220) keeps the keyboard and a touch at (100,260) hides it.
            			boolean onKeyBroad = ev.getRawX() > editLocation[0] && ev.getRawY() > editLocation[1]
            					&& ev.getRawX() < (editLocation[0] + view.getWidth())
            					&& ev.getRawY() < (editLocation[1] + view.getHeight());
            			if(!onKeyBroad) {
            				inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            			}
            		} else {
            			((InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            		}
        		}
            }
        } catch (Exception e) {
            // Any exception during dispatch or hiding makes the event count as unhandled instead
            // of crashing.
            result = false;
        }
		
		return result;
    }
	
	/**
	 * 启用双击退出
	 */
	protected final void enableDoubleBackExit() {
		exitOnBackEnabled = true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean isHandled = true;
	    // Other keys, and Back when the feature is off, get the default handling.
	    if(exitOnBackEnabled && keyCode == KeyEvent.KEYCODE_BACK) {
			if(backPressed){
				timer.cancel();
				// A second press inside the window broadcasts the exit action before this activity
				// finishes.
				sendBroadcast(new Intent("com.valnorix.merchantclient.action.exitapp"));
				finish();
			} else{
				backPressed = true;
				// A pending reset from an earlier press is cancelled, so only one reset is ever
				// pending.
				if(exitTask != null) {
					exitTask.cancel();
				}
				ToastHelper.showToast(BaseActivity.this, "再按一次退出花花", Toast.LENGTH_SHORT).show();
				exitTask = new ExitResetTask();
				// After 3000 ms the task clears backPressed, and the next press starts a fresh
				// window.
				timer.schedule(exitTask, 3000);
			}
		} else {
		    isHandled = super.onKeyDown(keyCode, event);
		}
	    return isHandled;
	}

	final class ExitResetTask extends TimerTask{
		@Override
		public final void run() {
			// Runs on the timer's thread, not the UI thread.
			backPressed = false;
		}
	}
	
	@Override
	public void unregisterReceiver (BroadcastReceiver receiver) {
	    try {
	        // The exception thrown when unregistering a receiver that is not registered is caught
	        // and printed instead of propagating.
	        super.unregisterReceiver(receiver);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	@Override
	public void startActivity (Intent intent) {
	    super.startActivity(intent);
	    // Passing 0 for both animations makes the new screen appear without a transition.
	    overridePendingTransition(0, 0);
	}

	@Override
	public void startActivityForResult (Intent intent, int requestCode) {
	    super.startActivityForResult(intent, requestCode);
	    overridePendingTransition(0, 0);
	}
}
