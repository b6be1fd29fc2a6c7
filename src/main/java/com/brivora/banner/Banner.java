/*
 * Shows an ad image as HTML in a WebView, then sizes, positions and reveals it once the page
 * finishes loading. actualizarBanner installs the WebViewClient and loads the HTML; when
 * BrivoraAd.isOAST() is true, it first downloads the image off the main thread so the banner takes
 * the image's size. After a load with no redirect or error, onPageFinished lays out viewDevuelta,
 * puts a clickable ImageView on top, animates it in and reports it through bn. The shared error
 * flag keeps a failed or cleared banner from being shown. out detaches the click, calls desaparece
 * and runs limpio 500 ms later on mHandler.
 */
package com.brivora.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class Banner extends BannerClass implements View.OnClickListener {
	
	/**
	 * Type codes for setTipoBanner: BANNER is 0 and MBANNER is 1; any other value makes
	 * onPageFinished report failure.
	 */
	public static int BANNER = 0;
	public static int MBANNER = BANNER+1;
	
	protected int tipoBanner = BANNER;
	/**
	 * Sizes in dp, multiplied by metrics.density at layout time; the OAST path may replace them
	 * with the downloaded image's size.
	 */
	protected int height=50;
	protected int width=320;
	
	
	protected Drawable d;
	
	@SuppressLint("SetJavaScriptEnabled")
	public Banner(Context contextoPadre, Handler h, RelativeLayout rl) {
		super(contextoPadre,h,rl);
	}
	
	protected void setTipoBanner(int t){
		this.tipoBanner=t;
	}

	public void actualizarBanner() {
		final Banner banner = this;
		ivWeb.setWebViewClient(new WebViewClient() {
			boolean loadingFinished = true;
			boolean redirect = false;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				if (!loadingFinished) {
					redirect = true;
				}
				view.loadUrl(urlNewString);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				loadingFinished = false;
			}

			// Stops loading and sets error, so the later onPageFinished does not add the view
			// after the failure has been reported.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.stopLoading();
				error = true;
				bn.didReceivefail();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					if (!redirect) {
						loadingFinished = true;
					}
					if (loadingFinished && !redirect && !error) {
						RelativeLayout.LayoutParams params ;
						if (tipoBanner==BANNER){
							// At density 2.0, the default 320 x 50 dp becomes 640 x 100 px.
							params	= new RelativeLayout.LayoutParams(
							(int) (width * metrics.density),
							(int) (height * metrics.density));
						}else if (tipoBanner==MBANNER){
							params	= new RelativeLayout.LayoutParams(
							(int) (300 * metrics.density),
							(int) (250 * metrics.density));
						}else{
							// An unknown type has no size, so it is treated as a failed load.
							error = true;
							bn.didReceivefail();
							return;
						}
						
						// A posVertical other than TOP or BOTTOM is a dp offset, applied together
						// with posHorizontal as margins.
						if (posVertical == BrivoraAd.TOP) {
							params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						} else if (posVertical == BrivoraAd.BOTTOM) {
							params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						} else {
							params.setMargins(
									(int) (metrics.density * posHorizontal),
											(int) (metrics.density * posVertical), 0, 0);
						}

						// MBANNER is always centred; a plain banner is centred only when
						// posHorizontal is CENTER.
						if (posHorizontal == BrivoraAd.CENTER || tipoBanner==MBANNER) {
							params.addRule(RelativeLayout.CENTER_HORIZONTAL);
						}

						viewDevuelta.setLayoutParams(params);

						// bBanner is what onClick uses to recognise a tap on the banner.
						im = new ImageView(ctxPadre);
						im.setId(bBanner);
						im.setOnClickListener(banner);
						// The web view goes in first and the ImageView second, so the ImageView
						// covers it and receives the taps.
						viewDevuelta.addView(ivWeb, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
						viewDevuelta.addView(im, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
						if (brivoraInfo) {
							insertarInfo(viewDevuelta, 1);
						}
						animate(AnimacionInString, viewDevuelta, banner);
						bn.didReceivedAd(viewDevuelta);
					} else {
						// This finish belongs to a page that was redirected; clearing the flag
						// lets the final page's finish show the banner.
						redirect = false;
					}
				} catch (Exception e) {
					error = true;
					System.out.println("<Brivora> Error loading banner ad.");
					bn.didReceivefail();
				}

			}
		});
		if (BrivoraAd.isOAST()) {
			class BackProcess2 extends AsyncTask<Void, Void, Void> {
				protected Void doInBackground(Void... params) {
					try {
						if (BrivoraAd.isOAST()) {
							// Runs off the main thread; if the download fails, d stays null and
							// onPostExecute keeps the default size. The stream is closed either way.
							InputStream is = (InputStream) new URL(StringImagen).getContent();
							try {
								d = Drawable.createFromStream(is, StringImagen);
							} finally {
								is.close();
							}
						}
					} catch (Exception e) {

					}
					return null;
				}

				protected void onPostExecute(Void c) {
					try {
						if (BrivoraAd.isOAST()) {
							// If the download failed, d is null and the exception is caught, so
							// the size stays at its earlier values. Otherwise the sizes are only
							// raised, never cut: a 300 x 40 image gives 320 x 50, while 728 x 90
							// stays 728 x 90.
							height = d.getIntrinsicHeight();
							width = d.getIntrinsicWidth();
							if (height < 50) {
								height = 50;
							}
							if (width < 320) {
								width = 320;
							}
						}
					} catch (Exception e) {
					}
					ivWeb.setHorizontalScrollBarEnabled(false);
					ivWeb.setVerticalScrollBarEnabled(false);
					// The HTML is loaded only after the size is set, so onPageFinished reads the
					// final width and height.
					ivWeb.loadData(getImagenWeb(StringImagen), "text/html", null);
					ivWeb.setBackgroundColor(Color.TRANSPARENT);
				}
			}
			BackProcess2 hilo2 = new BackProcess2();
			hilo2.execute();
		} else {
			ivWeb.setHorizontalScrollBarEnabled(false);
			ivWeb.setVerticalScrollBarEnabled(false);
			ivWeb.loadData(getImagenWeb(StringImagen), "text/html", null);
			ivWeb.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	
	/**
	 * The two id checks are independent, and any exception from a handler is swallowed so a tap
	 * never crashes the host.
	 */
	public void onClick(View v) {
		try {
			if (v.getId() == bBanner) {
				onClickBanner();
			}
			if (v.getId() == cerrarID){
				onClickCerrar();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Each removal step is guarded on its own, so a missing parent or a null view does not stop
	 * the rest of the cleanup.
	 */
	public void limpio() {
		try {
			ViewGroup parent = (ViewGroup) viewDevuelta.getParent();
			parent.removeView(viewDevuelta);
		} catch (Exception e) {

		}
		if (brivoraInfo) {
			try {
				eliminarInfo();
			} catch (java.lang.NullPointerException e) {
			}
		}
		// With error set, a load that finishes later fails the !error check in onPageFinished and
		// is not re-added.
		error = true;
		eliminarRefresco();

		try {
			timer.cancel();
		} catch (java.lang.NullPointerException e) {
		}
		pararAudio();
		
		try{
			viewDevuelta.setVisibility(View.INVISIBLE);
			viewDevuelta.removeAllViews();
			ivWeb.stopLoading();
			layout.removeView(viewDevuelta);
		}catch (java.lang.NullPointerException e){
		}
		try{
		layout.removeView(im);
		layout.removeView(ivWeb);
		layout.removeView(mWebView);
		layout.removeView(fondo);
		layout.removeView(cerrar);
		layout.removeView(pb);
		mWebView.stopLoading();
		}catch(java.lang.NullPointerException e){
			
		}
	}
	
	/**
	 * Returns true when MobAd handles the back press, or when an expanded ad is closed; false
	 * leaves the default back behaviour to the caller.
	 */
	@SuppressLint("NewApi")
	protected boolean onBackPressed(){
		try{
			if (MobAd.onBackPress()){
				return true;
			}	
		}catch (Exception e){}
		if (isExpand()){
			try {
				onClickCerrar();
			}catch (Exception e){}
			return true;
		}
		return false;
	}
	
	protected void out(){
		// A no-op listener stops taps from opening the ad while it disappears.
		im.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			}
		});
		BannerClass.desaparece(viewDevuelta,false);
		eliminarInfo();
		eliminarRefresco();
		
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						limpio();
					}
				});
			}
		};
		timer = new Timer();
		// The 500 ms delay lets desaparece run before limpio removes the views; posting through
		// mHandler moves the cleanup off the Timer thread.
		timer.schedule(doAsynchronousTask, 500);
		
	}
	
	/**
	 * Refresh starts only once the entry animation has ended.
	 */
	protected void didFinishAnimation(){
		insertarRefresco();
	}
	
	protected void didAddView(){
		pixel();
	}
	
	protected void didRemoveView(){
	}
	
}
