package com.squareup.picasso;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A memory cache which uses a least-recently used eviction policy.
 * Entries can also be removed in groups by the tag they were cached with.
 */
public class ValnorixLruCache implements Cache {
	public static boolean DEBUG = false;

	class BitmapInfo{
		public BitmapInfo(Bitmap bitmap, Object tag){
			this.bitmap = bitmap;
			this.tag = tag;
		}
		
		Bitmap bitmap;
		Object tag;
	}

	private static final int BYTES_PER_MEGABYTE = 1024 * 1024;
	final LinkedHashMap<String, BitmapInfo> map;

	/** Size of this cache in units. Not necessarily the number of elements. */
	private int size;
	private final int maxSize;

	private int putCount;
	private int hitCount;
	private int missCount;
	private int evictionCount;
	
	final Map<Object, List<String>> tagUrlMap;

	public ValnorixLruCache(Context context) {
		this(Utils.calculateMemoryCacheSize(context));
	}

	/**
	 * @param maxSize
	 *            for this cache to use, in bytes.
	 */
	public ValnorixLruCache(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("Max size must be positive.");
		}
		this.maxSize = maxSize;
		if(DEBUG){
			Log.d("System.out", "init valnorix cache:" + maxSize/BYTES_PER_MEGABYTE + "m");
		}
		// The true flag keeps entries in access order, so get() moves an entry to the end and
		// iteration starts at the least recently used one, which trimToSize evicts first.
		this.map = new LinkedHashMap<String, BitmapInfo>(0, 0.75f, true);
		this.tagUrlMap = new HashMap<Object, List<String>>();
	}

	/**
	 * Returns the cached image for {@code key}, or null if no image for that
	 * key is cached. If a cached image was returned, it is marked as the most
	 * recently used entry.
	 */
	@Override
	public Bitmap get(String key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}
		Bitmap mapValue = null;
		synchronized (this) {
			if(map.get(key) != null)
				mapValue = map.get(key).bitmap;
			if (mapValue != null) {
				hitCount++;
			} else {
				missCount++;
				mapValue = null;
			}
		}
		return mapValue;
	}

	/**
	 * Caches {@code bitmap} for {@code key} without a tag.
	 */
	@Override
	public void set(String key, Bitmap bitmap) {
	  set(key, bitmap, null);
	}
	
	private void trimToSize(int maxSize) {
		while (true) {
			// The lock is taken once per eviction, so other threads can use the cache between
			// evictions of a long trim.
			synchronized (this) {
				// Size can only drift below zero or stay non-zero on an empty map if byte counts
				// for a bitmap change while it is cached.
				if (size < 0 || (map.isEmpty() && size != 0)) {
					throw new IllegalStateException(getClass().getName()
							+ ".sizeOf() is reporting inconsistent results!");
				}

				if (size <= maxSize || map.isEmpty()) {
					break;
				}

				Map.Entry<String, BitmapInfo> toEvict = map.entrySet()
						.iterator().next();
				String key = toEvict.getKey();
				BitmapInfo value = toEvict.getValue();
				Bitmap oldBitmap = null;
				if(value != null && value.bitmap != null){
					oldBitmap = value.bitmap;
					// The key is dropped from its tag's list so that removing the tag later does
					// not reach a key that was already evicted.
					List<String> tagUrls = tagUrlMap.get(value.tag);
					if(tagUrls != null){
						tagUrls.remove(key);
					}
					size -= Utils.getBitmapBytes(oldBitmap);
					if(DEBUG){
						Log.d("System.out", "trim from cache :"+value.tag + "->"+
									map.remove(key)
									+ "|| size:" + size*1.0f/BYTES_PER_MEGABYTE+"m/" +
									maxSize*1.0f/BYTES_PER_MEGABYTE+"m");
					}
				}
				
				map.remove(key);
				evictionCount++;
			}
		}
	}

	public final void evictAll() {
		trimToSize(-1); // -1 will evict 0-sized elements
	}

	@Override
	public final synchronized int size() {
		return size;
	}

	@Override
	public final synchronized int maxSize() {
		return maxSize;
	}

	@Override
	public final synchronized void clear() {
		evictAll();
	}
	
	@Override
	public final synchronized void clearKeyUri(String keyUri) {
		int position;
		int urlLen = keyUri.length();
		Iterator<Map.Entry<String, BitmapInfo>> iterator = map.entrySet().iterator();
		boolean trim = false;
		while (iterator.hasNext()) {
			Map.Entry<String, BitmapInfo> entry = iterator.next();
			String key = entry.getKey();
			BitmapInfo value = entry.getValue();
			// Keys hold the URI, a newline, then more text. Only keys whose first newline sits
			// right after the URI match; for keyUri "a/b" the newline must be at index 3.
			position = key.indexOf('\n');
			if(position == urlLen){
				if(key.substring(0, position).equals(keyUri)){
					if(value.bitmap != null){
						iterator.remove();
						size -= Utils.getBitmapBytes(value.bitmap);
						trim = true;
					}
				}
			}
		}
		if(trim){
			trimToSize(maxSize);
		}
	}

	public final synchronized int hitCount() {
		return hitCount;
	}

	public final synchronized int missCount() {
		return missCount;
	}

	public final synchronized int putCount() {
		return putCount;
	}

	public final synchronized int evictionCount() {
		return evictionCount;
	}

	public void set(String key, Bitmap bitmap, Object tag) {
		if (key == null || bitmap == null) {
			throw new NullPointerException("key == null || bitmap == null");
		}

		Bitmap old = null;
		synchronized (this) {
			putCount++;
			// The new bitmap's bytes are added before the put, and a replaced bitmap's bytes are
			// then taken off. Replacing a 4 MB entry with a 1 MB one changes size by +1 - 4 = -3
			// MB.
			size += Utils.getBitmapBytes(bitmap);
			BitmapInfo info = map.put(key, new BitmapInfo(bitmap, tag));
			if (info != null && info.bitmap != null){
				old = info.bitmap;
				size -= Utils.getBitmapBytes(old);
			}
			// A replaced entry leaves its old tag's list, so removing that tag spares the new entry.
			if (info != null && tagUrlMap.get(info.tag) != null) {
				tagUrlMap.get(info.tag).remove(key);
			}
			// A null tag is its own group, since HashMap accepts a null key.
			List<String> tagUrls = tagUrlMap.get(tag);
			if(tagUrls != null){
				tagUrls.add(key);
			}else{
				tagUrls = new ArrayList<String>();
				tagUrls.add(key);
				tagUrlMap.put(tag, tagUrls);
			}
			if(DEBUG){
				Log.d("System.out", 
						"add bitmap to cache:" + tag + "->"+ key
							+ "|| size:" + size*1.0f/BYTES_PER_MEGABYTE+"m/"
							+maxSize*1.0f/BYTES_PER_MEGABYTE+"m");
			}
		}
		// Trimming runs after the lock is released; trimToSize takes the lock itself.
		trimToSize(maxSize);
	}

	public void remove(Object tag) {
		synchronized (this) {
			List<String> tagUrls = tagUrlMap.remove(tag);
			int removeSize = 0;
			if(tagUrls != null){
				for (String key : tagUrls) {
					// A key that was evicted returns null here and adds nothing to removeSize.
					BitmapInfo info = map.remove(key);
					if(info != null && info.bitmap != null){
						removeSize += Utils.getBitmapBytes(info.bitmap);
					}
					if(DEBUG){
						Log.d("System.out", 
								"remove bitmap from cache:" + tag + "->"+ (info == null ? "" : key));
					}
				}
				size -= removeSize;
				if(DEBUG){
					Log.d("System.out", 
							"totally remove bitmap size:" + removeSize*1.0f/BYTES_PER_MEGABYTE +"m");
				}
			}
			if(DEBUG){
				for (Object key : tagUrlMap.keySet()) {
					List<String> tagUrls0 = tagUrlMap.get(key);
					Log.i("System.out", "cache left:" + key + "->"+ (tagUrls0 == null?"0":tagUrls0.size()));
				}
			}
		}
	}

}
