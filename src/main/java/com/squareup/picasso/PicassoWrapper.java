/*
 * Builds one shared Picasso instance on the first call to with(), then reuses it. That call picks
 * a downloader by device model and uses ValnorixLruCache as the memory cache. It then rewraps the
 * built Picasso as a PicassoWrapper so the load() override applies. getOkHttpClient calls with()
 * first so mDownloader is set before it is read.
 */
package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.valnorix.merchantclient.util.Logger;
import com.squareup.okhttp.OkHttpClient;

import java.util.List;

public class PicassoWrapper extends Picasso {
	private static volatile PicassoWrapper singleton;

	/**
	 * Assigned only inside with() under the lock, so reading it is only meaningful after with()
	 * has run once.
	 */
	private static Downloader mDownloader;

	PicassoWrapper(Context context, Dispatcher dispatcher, Cache cache,
			Listener listener, RequestTransformer requestTransformer,
			List<RequestHandler> extraRequestHandlers, Stats stats,
			Bitmap.Config defaultBitmapConfig, boolean indicatorsEnabled,
			boolean loggingEnabled) {
		super(context, dispatcher, cache, listener, requestTransformer,
				extraRequestHandlers, stats, defaultBitmapConfig,
				indicatorsEnabled, loggingEnabled);
	}

	// Picasso 2.5.2 keeps its listener and request transformer private; an instance from
	// Builder.build() without them has a null listener and the identity transformer.
	PicassoWrapper(Picasso picasso) {
		super(picasso.context, picasso.dispatcher, picasso.cache,
				null, RequestTransformer.IDENTITY,
				picasso.getRequestHandlers(), picasso.stats,
				picasso.defaultBitmapConfig, picasso.indicatorsEnabled,
				picasso.loggingEnabled);
	}

	public static PicassoWrapper with(Context context) {
		// Double-checked locking on Picasso.class; the volatile singleton lets other threads see
		// the fully built instance without taking the lock.
		if (singleton == null) {
			synchronized (Picasso.class) {
				if (singleton == null) {
					boolean canUseOkHttp = true;

					// 这些机型不使用默认下载器，改用UrlConnectionDownloader
					String[] excludedModels = { "vivo Y17T", "vivo Y20T", "vivo X5L",
							"vivo Y622", "R8007", "R827T", "R829T", "R831S",
							"R7007", "Lenovo K50-t5", "L36h", "MI 2A", "MI 2S",
							"M1", "Coolpad 8089", "4G", "S1", "H1", "GT-S7568" };
					String model = Build.MODEL;
					if (!TextUtils.isEmpty(model)) {
						for (int j = 0; j < excludedModels.length; j++) {
							// Case-insensitive substring match, so short entries also exclude
							// longer models, e.g. "XM1 Pro" matches "M1".
							if (model.toLowerCase().contains(
									excludedModels[j].toLowerCase())) {
								canUseOkHttp = false;
								break;
							}
						}
					}
					// The default downloader is created first and is replaced only when the model
					// matched an excluded entry.
					mDownloader = Utils.createDefaultDownloader(context);
					Logger.log("PicassoWrapper", "canUseOkHttp:" + canUseOkHttp);
					if(!canUseOkHttp){
						mDownloader = new UrlConnectionDownloader(context);
					}
					Cache meilicache = new ValnorixLruCache(context);
					Picasso mPicasso = new Picasso.Builder(context)
							.downloader(mDownloader).memoryCache(meilicache).build();
					// Reuses the built instance's dispatcher, cache and stats, so requests still
					// go through the chosen downloader and cache.
					singleton = new PicassoWrapper(mPicasso);
				}
			}
		}
		return singleton;
	}
	
	
	/**
	 * 获取图片下载使用的OkHttpClient，未使用OkHttpDownloader时返回null
	 */
	public static OkHttpClient getOkHttpClient(Context context){
		with(context);
		// Null whenever the downloader is not an OkHttpDownloader, including on excluded models.
		return mDownloader instanceof OkHttpDownloader ? ((OkHttpDownloader)mDownloader).getClient() : null;
	}

	@Override
	public RequestCreator load(String uri) {
		// Null or empty URIs are sent to super as the literal string "null" rather than passed
		// through unchanged.
		if (TextUtils.isEmpty(uri)) {
			return super.load("null");
		}

		return super.load(uri);
	}

}
