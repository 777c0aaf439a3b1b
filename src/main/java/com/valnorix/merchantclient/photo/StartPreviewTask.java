package com.valnorix.merchantclient.photo;

/**
 * 开启自动聚焦、开启预览
 */
final class StartPreviewTask implements Runnable {
	final CameraActivity activity;
	
	StartPreviewTask(CameraActivity activity) {this.activity = activity;}
	
	@Override
	public final void run() {
		try {
			activity.camera.startPreview();
			activity.autoFocus();
			activity.loadLatestPhoto();
		} catch (Exception e) {
			// Any failure goes to the handler as message 3 carrying the exception, instead of
			// being thrown here.
			activity.handler.sendMessage(activity.handler.obtainMessage(3, e));
		}
		// The opening is over, so openCamera accepts the next one (a switch).
		activity.cameraBusy = false;
	}
}
