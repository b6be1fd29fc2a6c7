/*
 * Shows a web ad in a 320x50 dp banner whose tap on a clear overlay expands it, and in in-app
 * placement the banner grows step by step until it fills layout. actualizarBanner installs the
 * WebView listeners and loads or externally opens the target. The first finished page builds
 * viewDevuelta from ivWeb and the overlay and animates it in. onClick sends overlay taps to
 * expandir and close-button taps to contraer. expandir keeps the original layout params and runs
 * expandE5 every 20 ms through mHandler, and contraer cancels that task and restores the params.
 * limpio and out tear everything down.
 */
package com.brivora.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Banner for E5Banner creatives. Tapping the overlay grows the banner in steps to full screen, and
 * the close button (cerrarID) restores it.
 */
public class E5Banner extends BannerClass implements View.OnClickListener {
	/**
	 * Captured on the first expandir call and restored by contraer.
	 */
	protected RelativeLayout.LayoutParams paramsViewDevuelta = null;
	/**
	 * Repeating task that drives expandE5; cancelling it stops the growth.
	 */
	protected TimerTask taskExpandir;

	public E5Banner(Context contextoPadre, Handler mHandler, RelativeLayout layPadre) {
		super(contextoPadre, mHandler, layPadre);
	}


	// Actualizar
	public void actualizarBanner(){

		ivWeb.setWebViewClient(new WebViewClient(){
			boolean loadingFinished = true;
			boolean redirect = false;
			// While a page is still loading, this call marks a redirect. Store, phone and YouTube
			// links leave the app, and every other link reloads in the same view.
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				if (!loadingFinished) {
					redirect = true;
				}

				if(urlNewString.contains("play.google") | urlNewString.contains("market") | urlNewString.contains("tel:") | urlNewString.contains("youtube")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(urlNewString));
					try{ctxPadre.startActivity(intent);}catch(Exception e){}
				} else {
					view.loadUrl(urlNewString);
				}
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingFinished = false;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.stopLoading();
				// error also blocks onPageFinished from building the banner later.
				error = true;
				bn.didReceivefail();
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					if(!redirect){
						loadingFinished = true;
					}
					// Only the first page builds the banner; a link followed inside it just loads.
					if(loadingFinished && !redirect && !error && ivWeb.getParent() == null){
						RelativeLayout.LayoutParams params;
						// Collapsed size is 320x50 dp.
						params = new RelativeLayout.LayoutParams((int) (320 * metrics.density), (int) (50 * metrics.density));
						if(inAppAd){
							if(posVertical == BrivoraAd.TOP) params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							else if(posVertical == BrivoraAd.BOTTOM) params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							else params.setMargins((int) (metrics.density*posHorizontal), (int) (metrics.density*posVertical),0,0);

							if(posHorizontal == BrivoraAd.CENTER) params.addRule(RelativeLayout.CENTER_HORIZONTAL);
						}

						viewDevuelta.setLayoutParams(params);
						// bn gets the view here, before its children are added and before the
						// entry animation.
						bn.didReceivedAd(viewDevuelta);

						im = new ImageView(ctxPadre);
						im.setOnClickListener(E5Banner.this);
						// bBanner marks the overlay. onClick uses it to tell an expand tap from the
						// close button, which has cerrarID.
						im.setId(bBanner);

						// ivWeb gets a parent here, so later onPageFinished calls only load pages.
						viewDevuelta.addView(ivWeb, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
						viewDevuelta.addView(im, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);


						if(brivoraInfo) insertarInfo(viewDevuelta, 1);


						// didFinishAnimation then either expands at once or starts the refresh.
						animate(AnimacionInString, viewDevuelta, E5Banner.this);

					} else redirect = false;
				} catch (Exception e) {
					e.printStackTrace();
					error = true;
					bn.didReceivefail();
				} 
			}
		});

		ivWeb.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				try{ctxPadre.startActivity(i);}catch(Exception e){}
			}
		});

		ivWeb.setWebChromeClient(new WebChromeClient() {   
			public void onProgressChanged(WebView view, int progress) {    
			}
		});

		// Such targets are pinged to direccionBrivora and opened in another app, and no banner is
		// built.
		if(direccionFinal.contains("play.google") | direccionFinal.contains("market") | direccionFinal.contains("tel:") | direccionFinal.contains("youtube")) {
			bn.doPing(direccionBrivora);
			Uri uri = Uri.parse(direccionFinal);
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try{ctxPadre.startActivity(intent);}catch(Exception e){}
		} else {
			ivWeb.setHorizontalScrollBarEnabled(false);
			ivWeb.setVerticalScrollBarEnabled(false);
			ivWeb.loadUrl(direccionFinal);
			ivWeb.setBackgroundColor(Color.TRANSPARENT); 
		}

	}

	public void onClick(View v) {
		try{
			// Two separate checks: an overlay tap expands and a close tap collapses. Exceptions
			// are swallowed.
			if(v.getId() == bBanner) {
				im.setVisibility(View.INVISIBLE);
				expandir();
			} if(v.getId() == cerrarID) {
				im.setVisibility(View.VISIBLE);
				contraer();
			}
		}catch (Exception e) {}		
	}

	public void contraer() {
		// Refresh restarts, and any growth still in progress is cancelled.
		insertarRefresco();
		isExpand = false;
		try{taskExpandir.cancel();} catch (NullPointerException e){}

		// Out of in-app placement the params were never changed, so none are restored.
		if(inAppAd) viewDevuelta.setLayoutParams(paramsViewDevuelta);
		// Reports the collapsed 320x50 size.
		bn.didResizeAd(320, 50);

		ivWeb.scrollTo(0, 0);
		// Removes the close button that crearBotonCerrar added to viewDevuelta.
		viewDevuelta.removeView(cerrar);

	}


	public void expandir() {
		eliminarRefresco();
		isExpand = true;
		// Only in-app placement animates the growth; otherwise the steps below just hide the
		// overlay and add the close button.
		if(inAppAd){
			if(paramsViewDevuelta == null) paramsViewDevuelta = (RelativeLayout.LayoutParams) viewDevuelta.getLayoutParams();
			taskExpandir = new TimerTask() {
				@Override
				public void run() { 
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							try {							
								expandE5();
							} catch (Exception e) {
								bn.didReceivefail();
							}
						}
					});
				}
			};
			// Any earlier timer, such as out's pending cleanup, is cancelled first.
			try{timer.cancel();} catch (NullPointerException e){}
			timer = new Timer();
			// The banner grows every 20 ms until expandE5 or contraer cancels the task. The Timer
			// itself is cancelled by the next expansion, out or limpio.
			timer.schedule(taskExpandir, 20, 20);
			
		}
		
		
		
		im.setVisibility(View.INVISIBLE);
		crearBotonCerrar(viewDevuelta);
		cerrar.setOnClickListener(this);

		// The click is reported before the full-screen size (-1, -1).
		bn.didUserClickAd();
		bn.didResizeAd(-1,-1);
	}
	
    private void expandE5() {
    	// Each tick moves the top edge up by 9 and adds 18 to the height. These steps are in dp and
    	// multiplied by density; the view's own top and height are already pixels.
    	int PIX = 9;
    	boolean finTop = false;
    	boolean finHeight = false;
    	RelativeLayout.LayoutParams params;
    	// The test uses 9 without density, so height growth stops once the view is within 9 px of
    	// layout's height, and the current params are reused.
    	if(viewDevuelta.getHeight() + PIX > layout.getHeight()) {
    		finHeight = true;
    		params = (RelativeLayout.LayoutParams) viewDevuelta.getLayoutParams();
    	} 
		else params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (viewDevuelta.getHeight() + 2*PIX * metrics.density));
    	
		// The top stops once it is within 9 px of the parent's top; otherwise it moves up 9 dp,
		// e.g. top 200 px at density 2 becomes 182.
		if(viewDevuelta.getTop() - PIX < 0) finTop = true;
		else params.setMargins(0, (int) (viewDevuelta.getTop() - metrics.density*PIX),0,0);

    	// When both edges are done, the task stops and the banner fills the parent, scrolled back
    	// to the top.
    	if(finTop && finHeight) {
    		taskExpandir.cancel();
    		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
    		ivWeb.scrollTo(0, 0);
    	}
    	viewDevuelta.setLayoutParams(params);
    }

	/**
	Limpieza total del BANNER
	 **/
	public void limpio() {
		if(brivoraInfo) try{eliminarInfo();} catch (NullPointerException e) { }
		error = true;
		eliminarRefresco();
		try{timer.cancel();} catch (NullPointerException e){}
		// The growth task is cancelled separately from the timer that runs it.
		try{taskExpandir.cancel();} catch (NullPointerException e){}
		pararAudio();
		try{((ViewGroup) viewDevuelta.getParent()).removeView(viewDevuelta);} catch(Exception e){}
		try{viewDevuelta.setVisibility(RelativeLayout.INVISIBLE); viewDevuelta.removeAllViews(); layout.removeView(viewDevuelta); ivWeb.stopLoading();} catch (NullPointerException e){}
		try{layout.removeView(im); layout.removeView(ivWeb); layout.removeView(mWebView); layout.removeView(fondo); layout.removeView(cerrar); layout.removeView(pb); mWebView.stopLoading();} catch (NullPointerException e){}
	}

	/**
	Presionar el Boton Atras del movil
	 **/
	protected boolean onBackPressed() {
		boolean reaccio = true;
		try{ if(MobAd.onBackPress()) return true; } catch(Exception e){}
		if(isExpand()){
			try{
				// The overlay is shown again so a later tap can re-expand.
				im.setVisibility(View.VISIBLE);
				contraer();
			} catch (Exception e) { }
		} else { reaccio = false; }
		return reaccio;
	}

	/**
	Animation para sacar el banner
	 **/
	protected void out() {
		im.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) { }
		});
		desaparece(viewDevuelta, false);
		eliminarInfo();
		eliminarRefresco();
		// The earlier timer is cancelled before the 500 ms cleanup is scheduled, so only that
		// cleanup remains pending.
		try{timer.cancel();} catch (NullPointerException e){}
		TimerTask task = new TimerTask() {
			@Override
			public void run() { 
				mHandler.post(new Runnable() {
					@Override
					public void run() {	
						limpio();
					}
				});
			}
		};
		timer = new Timer();
		timer.schedule(task, 500L);
	}

	protected void didAddView() {
		pixel();
	}
	protected void didRemoveView() { }

	protected void didFinishAnimation() {
		// With comienzaExpandido the banner expands right after entry, and the refresh waits until
		// contraer.
		if(comienzaExpandido)expandir();
		else insertarRefresco();
	}

}
