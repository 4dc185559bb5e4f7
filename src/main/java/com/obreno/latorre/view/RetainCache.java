package com.obreno.latorre.view;

/*
 * Guarda un solo Cache de imagenes entre actividades
 */
public class RetainCache {

	private static RetainCache sRetainCache;
	public Cache mRetainedCache;

	public static synchronized RetainCache getOrCreateRetainableCache() {
		if (sRetainCache == null) {
			sRetainCache = new RetainCache();
		}
		return sRetainCache;
	}

}
