/*
 * Keeps images fitted to a given width as files in the app's files directory and downloads missing
 * ones in the background. getImage builds a file name from the encoded URL plus the width. If that
 * file exists, it is decoded, scaled and returned in an ImageView. Otherwise a LinearLayout with a
 * ProgressBar is returned at once and a downloader task fills it. The task saves a PNG under that
 * same name, so later calls find it.
 */
package com.alvetra.caponate.util.onlineContent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alvetra.caponate.ApplicationContextProvider;
import com.alvetra.caponate.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class OnlineContentCache {

	private final static String DEBUG_TAG = "OnlineContentCache";
	private static OnlineContentCache instance = null;
	/**
	 * Read once at class load, so the application context must already be available when this
	 * class is first used.
	 */
	private static String downloadDir = ApplicationContextProvider.getContext()
			.getFilesDir().getAbsolutePath();

	/**
	 * doInBackground does the network and disk work on a worker thread; onPostExecute then runs on
	 * the UI thread to fill onlineHolder.
	 */
	private class downloader extends AsyncTask<Void, Void, Void> {
		private final static String DEBUG_TAG = "ImageElement.downloader";
		Context mContext;
		private LinearLayout onlineHolder;
		private int width;
		private String urlString;
		String downloadedFilePath;

		public downloader(Context ctx, LinearLayout onlineHolder, int width,
				String urlString) {
			this.mContext = ctx;
			this.onlineHolder = onlineHolder;
			this.width = width;
			this.urlString = urlString;
			this.downloadedFilePath = downloadDir
					+ "/"
					+ encode(urlString + width);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				long ini = System.currentTimeMillis();
				URL url = new URL(urlString);
				URLConnection connection = url.openConnection();

				long fin = System.currentTimeMillis();

				Log.d(DEBUG_TAG, "Obtencion de cabecera  " + (fin - ini)
						+ "ms");

				String lastModified = connection.getHeaderField("Last-Modified");
				Log.d(DEBUG_TAG, " " + lastModified);
				int fileLength = connection.getContentLength();

				Log.d(DEBUG_TAG, " Tama\u00f1o del fichero:" + fileLength);

				ini = System.currentTimeMillis();

				// download the file
				InputStream input = new BufferedInputStream(url.openStream());
				ByteArrayOutputStream output = new ByteArrayOutputStream();

				byte data[] = new byte[1024];
				long total = 0;

				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					output.write(data, 0, count);
				}

				InputStream in = new ByteArrayInputStream(output.toByteArray());

				Bitmap original = BitmapFactory.decodeStream(in);
				// decodeStream returns null for data it cannot decode; the IOException thrown here
				// is caught below, so no file is written.
				if (original == null) {
					throw new IOException("No es una imagen: " + urlString);
				}

				float oriWidth = original.getWidth();
				float oriHeight = original.getHeight();

				// Scales to the requested width while keeping the aspect ratio: a 1200x800 image
				// with width 300 gives scale 0.25 and 300x200, and the int casts truncate any
				// fraction.
				float scale = width / oriWidth;

				oriWidth = oriWidth * scale;
				oriHeight = oriHeight * scale;

				Bitmap scaledBitmap = Bitmap.createScaledBitmap(original,
						(int) oriWidth, (int) oriHeight, true);

				// The image is written to a file of its own and gets its cached name only once
				// complete, so a partial file never counts as cached.
				File parcial = File.createTempFile("descarga", null, new File(downloadDir));
				FileOutputStream out = new FileOutputStream(parcial);

				// PNG is lossless, so the quality value 90 has no effect.
				boolean escrito = scaledBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.close();
				// The rename is tried only after a successful write; on either failure the temp
				// file is deleted.
				if (!escrito || !parcial.renameTo(new File(this.downloadedFilePath))) {
					parcial.delete();
				}

				output.flush();
				output.close();
				input.close();
				in.close();

				long downloadEnd = System.currentTimeMillis();

				Log.d(DEBUG_TAG, "Descarga del fichero  "
						+ (downloadEnd - ini) + "ms");

			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Exceptions are only printed, so onPostExecute still runs after a failed download.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			this.onlineHolder.removeAllViews();
			ImageView imgv = new ImageView(this.mContext);
			// If no file was written, decodeFile gives null and the holder ends up with an empty
			// ImageView.
			Bitmap bitm = BitmapFactory.decodeFile(this.downloadedFilePath);
			imgv.setImageBitmap(bitm);
			this.onlineHolder.addView(imgv);
			super.onPostExecute(result);
		}
	}

	/**
	 * filename is the image URL, since it is handed to the downloader as urlString.
	 */
	public View getImage(String filename, int width, Context ctx) {
		View view = null;
		if (this.ready(filename, width)) {
			Log.d(DEBUG_TAG, " Existeee ");
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel instead of four and drops transparency.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;

			InputStream is = null;
			try {
				is = new FileInputStream(new File(downloadDir + "/"
						+ encode(filename + width)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			Bitmap downloadedBitmap = BitmapFactory.decodeStream(is, null, opt);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Scale Bitmap
			float oriWidth = downloadedBitmap.getWidth();
			float oriHeight = downloadedBitmap.getHeight();

			// A file saved at this same width gives scale 1, so createScaledBitmap returns the
			// source bitmap.
			float scale = width / oriWidth;

			oriWidth = oriWidth * scale;
			oriHeight = oriHeight * scale;

			Bitmap scaledBitmap = Bitmap.createScaledBitmap(downloadedBitmap,
					(int) oriWidth, (int) oriHeight, true);

			// The source is recycled only when createScaledBitmap returned a separate bitmap to
			// display; at the same size it returns the source itself.
			if (scaledBitmap != downloadedBitmap) {
				downloadedBitmap.recycle();
			}

			ImageView imageView = new ImageView(ctx);
			view = imageView;
			imageView.setImageBitmap(scaledBitmap);

		} else {

			LinearLayout onlineHolder = new LinearLayout(ctx);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			onlineHolder.setLayoutParams(params);
			ProgressBar progressBar = new ProgressBar(ctx);
			onlineHolder.addView(progressBar);
			downloader download = new downloader(ctx, onlineHolder, width,
					filename);
			// Each call for an uncached key starts its own download, even while one for that key
			// is still running.
			download.execute();

			view = onlineHolder;
		}
		return view;
	}

	/**
	 * Existence is enough because the downloader only renames complete files into place.
	 */
	private boolean ready(String filename, int width) {
		File target = new File(downloadDir + "/" + encode(filename + width));
		return target.exists();
	}

	private String encode(String filename) {
		String result = "";
		try {
			result = URLEncoder.encode(filename, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Static method to obtain the global reference to cache images
	 */
	public static synchronized OnlineContentCache getInstance() {
		// Created lazily on the first call; synchronized so concurrent first calls get the same
		// instance.
		if (null == instance) {
			instance = new OnlineContentCache();
		}
		return instance;
	}

}
