package com.obreno.latorre.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Downloads one bitmap off the main thread and sets it on the given ImageView. A failed
 * download (or one that does not decode) is logged and leaves the view as it was.
 */
public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
	ImageView bmImage;

	public ImageDownloader(ImageView bmImage) {
		this.bmImage = bmImage;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		String urldisplay = urls[0];
		Bitmap bitmap = null;
		try {
			InputStream in = new java.net.URL(urldisplay).openStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("Error", "No se pudo descargar la imagen " + urldisplay + ": " + e);
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result == null) {
			Log.d("DEBUG", "ImageDownloader: sin imagen");
			return;
		}
		bmImage.setImageBitmap(result);
	}
}
