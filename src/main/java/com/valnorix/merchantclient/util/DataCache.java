/*
 * Holds process-wide static collections, a list of effect descriptors and a map of transfer models
 * keyed by string, shared directly by any code that reads or writes them.
 */
package com.valnorix.merchantclient.util;

import com.valnorix.merchantclient.model.EffectDescriptor;
import com.valnorix.merchantclient.model.ImageEffectTransferModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 简单内存缓存
 */
public final class DataCache {

	public static List<EffectDescriptor> items = new ArrayList<EffectDescriptor>();
	
	public static HashMap<String, ImageEffectTransferModel> effectCache = new HashMap<String, ImageEffectTransferModel>();
}
