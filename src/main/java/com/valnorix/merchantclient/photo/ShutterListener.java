/*
 * Camera shutter callback that does nothing when the camera reports the moment of capture.
 */
package com.valnorix.merchantclient.photo;

import android.hardware.Camera;

/**
 * 拍照快门声音回调监听器
 */
final class ShutterListener implements Camera.ShutterCallback {
	final CameraActivity activity;
	
	ShutterListener(CameraActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onShutter() {
		//一般来重写这个方法只播放声音
	}
}
