/*
 * Ties the camera to the preview surface: the back camera opens when the surface is created and is
 * released when it is destroyed. On every size change it places the top and bottom shades and bars
 * around a screen-wide square and sizes the focus layout to the surface.
 */
package com.valnorix.merchantclient.photo;

import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.valnorix.merchantclient.util.Logger;

/**
 * CameraActivity中surfaceview的生命周期回调
 */
final class CameraSurfaceCallback implements SurfaceHolder.Callback {
	final CameraActivity activity;
	
	CameraSurfaceCallback(CameraActivity activity) {
		this.activity = activity;
	}
	
	@Override   
    public final void surfaceDestroyed(SurfaceHolder holder) { 
		Logger.debug("CameraActivity", "surfaceDestroyed");
		// Releasing here means the camera is not held after its surface is gone.
		activity.releaseCamera();
    }
	
	@Override   
    public final void surfaceCreated(SurfaceHolder holder) {
		Logger.debug("CameraActivity", "surfaceCreated");
		activity.openCamera(CameraActivity.getBackCameraId());
	}
	    
	/**
	 * 根据外部高度调整上下遮罩的位置与高度，并使取景框与surface尺寸相同
	 */
	@Override   
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Half of the height left over once a square as wide as the screen is taken out; for
		// example, 1280 high and 720 wide gives (1280-720)>>1 = 280.
		int space = (activity.loadingView.getHeight() - activity.getScreenWidth()) >> 1;
		FrameLayout.LayoutParams topShadeParams = (FrameLayout.LayoutParams) activity.topShade.getLayoutParams();
		// Taking off the shade's own height puts the shade against the square; a space of 280 with
		// a 40 px shade gives a margin and bar height of 240.
		topShadeParams.topMargin = space - topShadeParams.height;
		activity.topLayout.getLayoutParams().height = space - topShadeParams.height;
		FrameLayout.LayoutParams bottomShadeParams = (FrameLayout.LayoutParams) activity.bottomShade.getLayoutParams();
		bottomShadeParams.bottomMargin = space - bottomShadeParams.height;
		activity.bottomLayout.getLayoutParams().height = space - bottomShadeParams.height;
		activity.focusLayout.getLayoutParams().width = width;   
		activity.focusLayout.getLayoutParams().height = height;   
	}
}
