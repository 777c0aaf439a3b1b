/*
 * Holds the app's single custom Typeface and the file paths used to produce it. loadFont sets
 * tempFontPath and fontPath under the app files directory and starts FontLoader. FontLoader either
 * loads an existing font through loadTypeface or copies the asset with copyFontFromAssets and
 * hands the copy to the subset task. Only loadFont sets the paths, so deleteTempFont and
 * copyFontFromAssets need it to have run first.
 */
package com.valnorix.merchantclient.util;

import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;

import com.velnera.jni.ftftottfJNI;
import com.valnorix.merchantclient.ValnorixApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 管理字体相关, 异步加载时使用请注意线程同步问题
 *
 */
public final class FontManager {

    public static Typeface typeface;
    
	static String tempFontPath;
	
	/**
	 * 实际使用的字体存储路径
	 */
	static String fontPath;
	
    static ftftottfJNI fontJni = new ftftottfJNI();
    /**
     * Serves both as the lock object and as a flag; while it is true, loadTypeface skips loading.
     */
    public static Boolean fontLoadLock = false;
	
	/**
	 * Set to true by the first loadFont call that gets through; nothing in this class clears it,
	 * so FontLoader starts at most once per process.
	 */
	private static AtomicBoolean loading = new AtomicBoolean(false);
	
	/**
	 * 删除临时的字体
	 */
	public static void deleteTempFont() {
		File tempFile = new File(tempFontPath);
		if (tempFile != null && tempFile.exists()) {
		    tempFile.delete();
		}
	}
	
	/**
	 * 加载字体, 阻塞操作, 建议放在异步线程执行
	 */
	public static void loadTypeface() {
		try {
			synchronized(fontLoadLock) {
				// Loads only when the flag is false and fontPath is set. A failure is printed and
				// leaves typeface unchanged.
				if (!fontLoadLock && !TextUtils.isEmpty(fontPath)) typeface = Typeface.createFromFile(fontPath);
			}
		} catch(Exception e) {
		    e.printStackTrace();
		}
	}

	/**
	 * 异步加载字体
	 */
	public static void loadFont(Handler handler) {
		// Does nothing when a typeface already exists or a load has started. getAndSet flips the
		// flag atomically, so of two concurrent first calls only one starts a thread.
		if (typeface != null || loading.getAndSet(true));
		else {
			File filesDir = ValnorixApplication.getInstance().getFilesDir();
			File tempFile = new File(filesDir, "temp.ttf");
			File fontFile = new File(filesDir, "HYXiZYJF.ttf");
			tempFontPath = tempFile.getPath();
			fontPath = fontFile.getPath();
			Thread loadingThread = new Thread(new FontLoader(handler));
			loadingThread.start();
		}
	}
	
	/**
	 * 从assets复制字体文件
	 */
	static boolean copyFontFromAssets() {
		boolean success = false;
		byte[] buf = new byte[1444];
		int l = -1;
		File tempF = null;
		InputStream input = null;
		FileOutputStream fos_temp = null;

		try {
			tempF = new File(tempFontPath);
			tempF.createNewFile();
			input = ValnorixApplication.getInstance().getAssets().open("HYXiZYJF.ttf");
			fos_temp = new FileOutputStream(tempF);
			while ((l = input.read(buf)) != -1) fos_temp.write(buf, 0, l);
			fos_temp.flush();
			// Set only after the whole asset has been written and flushed; an IOException returns
			// false and may leave a partial temp file.
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos_temp != null) {
				try {
					fos_temp.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return success;
	}
}
