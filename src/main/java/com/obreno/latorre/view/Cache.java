/*
 * Keeps downloaded bitmaps in memory, keyed by URL, and evicts the least recently used ones once
 * their total byte size passes the budget given to the constructor. Every downloaded image is
 * scaled to the fixed width and height before it is cached. loadBitmap tags the view with the URL
 * and shows a cached bitmap at once. On a miss it clears the view and, unless the list is
 * scrolling, starts a DescargarImagen task. That task caches the result and sets it on the view
 * only if the view's tag still names the same URL.
 */
package com.obreno.latorre.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/*
 * Cache en memoria de imagenes (tamano en bytes), escaladas a width x height
 */
public class Cache {

	private LruCache<String, Bitmap> mMemoryCache;
	private int mWidth;
	private int mHeight;

	public Cache(int memorySize, int width, int height) {
		mWidth = width;
		mHeight = height;
		// sizeOf returns the bitmap's byte count, so memorySize is a budget in bytes, not in
		// entries; a 100x100 bitmap at 4 bytes per pixel counts as 40,000.
		mMemoryCache = new LruCache<String, Bitmap>(memorySize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public void loadBitmap(Activity activity, String url, ImageView imageView, boolean isScrolling) {
		// la vista puede ser reciclada: solo recibe la imagen del ultimo url pedido
		imageView.setTag(url);
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// A miss clears the view, so a recycled row does not keep showing the image of its
		// previous URL.
		imageView.setImageDrawable(null);
		// While scrolling no download starts, and the view stays empty until loadBitmap is called
		// again with isScrolling false.
		if (!isScrolling) {
			new DescargarImagen(activity, imageView, url).execute(url);
		}
	}

	private class DescargarImagen extends AsyncTask<String, Void, Bitmap> {
		Activity activity;
		ImageView imageView;
		String url;

		public DescargarImagen(Activity activity, ImageView imageView, String url) {
			this.activity = activity;
			this.imageView = imageView;
			this.url = url;
		}

		protected Bitmap doInBackground(String... urls) {
			Bitmap escalada = null;
			try {
				InputStream in = new URL(urls[0]).openStream();
				Bitmap original = BitmapFactory.decodeStream(in);
				in.close();
				if (original != null) {
					// Scaling before caching makes every entry mWidth x mHeight whatever the
					// source size, so each entry's byte cost is the same.
					escalada = Bitmap.createScaledBitmap(original, mWidth, mHeight, true);
				}
			} catch (Exception e) {
				Log.d("DEBUG", "no se pudo descargar " + urls[0] + ": " + e.toString());
			}
			// Null on any failure, or when the stream does not decode; onPostExecute then neither
			// caches nor touches the view.
			return escalada;
		}

		protected void onPostExecute(Bitmap result) {
			if (result == null) {
				return;
			}
			// The bitmap is cached even when the view has moved on to another URL, so a later
			// request for this URL is a hit.
			mMemoryCache.put(url, result);
			// The tag check drops the result if the recycled view now wants another URL.
			if (url.equals(imageView.getTag()) && !activity.isFinishing()) {
				imageView.setImageBitmap(result);
			}
		}
	}

}
