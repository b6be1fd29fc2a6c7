/*
 * Shows a web ad in a 320x50 dp banner that grows to full screen when touched, and shrinks or goes
 * away when closed. actualizarBanner installs the WebView listeners, then either opens the target
 * address in another app or loads it into ivWeb. When the first real page finishes, onPageFinished
 * builds viewDevuelta from ivWeb, an overlay image and a 320x480 dp frame, animates it in and
 * hands it to bn. A touch schedules the expansion 250 ms later. The close button, back press or
 * contraer collapse it, and limpio tears every view down. contraer and out cancel the shared timer
 * before replacing it with their delayed cleanup.
 */
package com.brivora.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class CeltraBanner extends BannerClass implements View.OnTouchListener {
	/**
	 * Holds the banner's layout params from the first expandir call, taken before they are
	 * replaced by full-screen params.
	 */
	protected RelativeLayout.LayoutParams paramsViewDevuelta = null;
	/**
	 * Frame of 320x480 dp centred in viewDevuelta; the close button is placed in its top-right
	 * corner.
	 */
	protected RelativeLayout marcoAd;
	
	public CeltraBanner(Context contextoPadre, Handler mHandler, RelativeLayout layPadre) {
		super(contextoPadre, mHandler, layPadre);
	}

	
	// Actualizar
	public void actualizarBanner(){
		
		// loadingFinished and redirect belong to this one client and are shared by its callbacks
		// to tell a redirect hop from the final page.
		ivWeb.setWebViewClient(new WebViewClient(){
			boolean loadingFinished = true;
			boolean redirect = false;
			// A call while a page is still loading marks a redirect, so the pending onPageFinished
			// skips building the banner. The | operators evaluate all four checks, with the same
			// outcome as ||.
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				if (!loadingFinished) {
					redirect = true;
				}
				
				if(urlNewString.contains("play.google") | urlNewString.contains("market") | urlNewString.contains("tel:") | urlNewString.contains("youtube")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(urlNewString));
					// If no app can handle the intent, the exception is swallowed and nothing else
					// happens.
					try{ctxPadre.startActivity(intent);}catch(Exception e){}
				} else {
					view.loadUrl(urlNewString);
				}
				// Returning true means the WebView does not load the URL itself; the branches
				// above have already handled it.
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingFinished = false;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.stopLoading();
				// Setting error stops any later onPageFinished from building the banner.
				error = true;
				bn.didReceivefail();
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					// Trace: page A starts (loadingFinished false), a redirect sets redirect true,
					// and A's finish leaves loadingFinished false and clears redirect in the else
					// branch. Page B then finishes with redirect false and builds the banner.
					if(!redirect){
						loadingFinished = true;
					}
					if(loadingFinished && !redirect && !error){
						RelativeLayout.LayoutParams params;
						// For example, density 2.0 gives 640x100 px.
						params = new RelativeLayout.LayoutParams((int) (320 * metrics.density), (int) (50 * metrics.density));
						// Outside in-app placement the params carry no rules or margins.
						if(inAppAd){
							// A posVertical other than TOP or BOTTOM is a dp offset from the
							// top-left, scaled by density.
							if(posVertical == BrivoraAd.TOP) params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							else if(posVertical == BrivoraAd.BOTTOM) params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
							else params.setMargins((int) (metrics.density*posHorizontal), (int) (metrics.density*posVertical),0,0);

							if(posHorizontal == BrivoraAd.CENTER) params.addRule(RelativeLayout.CENTER_HORIZONTAL);
						}

						viewDevuelta.setLayoutParams(params);



						// im is added after ivWeb at the same full size, so it sits above it;
						// expandir hides it.
						im = new ImageView(ctxPadre);
						
						// Touches on the web content drive the expansion through onTouch.
						ivWeb.setOnTouchListener(CeltraBanner.this);
						
						viewDevuelta.addView(ivWeb, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
						viewDevuelta.addView(im, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
						
						marcoAd = new RelativeLayout(ctxPadre);
						RelativeLayout.LayoutParams paramsMarco;
						paramsMarco = new RelativeLayout.LayoutParams((int) (320 * metrics.density), (int) (480 * metrics.density));
						paramsMarco.addRule(RelativeLayout.CENTER_IN_PARENT);
						
						// Added last, so the frame and its close button are drawn above ivWeb and
						// im.
						viewDevuelta.addView(marcoAd,paramsMarco);
						
						if(brivoraInfo) insertarInfo(viewDevuelta, 1);


						// didFinishAnimation runs after this animation and starts the refresh.
						animate(AnimacionInString, viewDevuelta, CeltraBanner.this);
						bn.didReceivedAd(viewDevuelta);

					} else redirect = false;
				} catch (Exception e) {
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

		// For store, phone or YouTube targets no banner is built: the click is pinged to
		// direccionBrivora and the address opens in another app.
		if(direccionFinal.contains("play.google") | direccionFinal.contains("market") | direccionFinal.contains("tel:") | direccionFinal.contains("youtube")) {
			bn.doPing(direccionBrivora);
			Uri uri = Uri.parse(direccionFinal);
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try{ctxPadre.startActivity(intent);}catch(Exception e){}
		} else {
                        ivWeb.setHorizontalScrollBarEnabled(false);
			ivWeb.setVerticalScrollBarEnabled(false);
			ivWeb.loadUrl(direccionFinal);
			// Transparent background, so only the creative's own content shows.
			ivWeb.setBackgroundColor(Color.TRANSPARENT); 
		}

	}
	
	/**
	Animation para contraer de Publicidad Expandible
	**/
	public void contraer() {
		
		//ANIMACION POR POSICION
		TranslateAnimation baja = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1f);
		// The slide moves the banner down by a full parent height over 1 s, and setFillAfter keeps
		// it there until it is removed.
		baja.setDuration(1000L);
		baja.setFillAfter(true);
		viewDevuelta.startAnimation(baja);
		//TIMER PARA ELIMINAR EL VIEW
		TimerTask task = new TimerTask() {
			@Override
			public void run() { 
				// Timer tasks run on a background thread, so the view cleanup is posted to
				// mHandler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {	
						limpio();
						bn.didUserCloseAd();
					}
				});
			}
		};
		// The previous timer, such as a pending expansion, is cancelled first.
		try{timer.cancel();} catch (NullPointerException e){}
		timer = new Timer();
   		timer.schedule(task, 1000L);
	}


	/**
	Animation para expandir de Publicidad Expandible
	**/
	public void expandir() {
		// eliminarRefresco stops the banner from refreshing while it is expanded.
		isExpand = true;
		eliminarRefresco();
		
		// Taken only once, so a later expansion does not save the full-screen params instead.
		if(paramsViewDevuelta == null) paramsViewDevuelta = (RelativeLayout.LayoutParams) viewDevuelta.getLayoutParams();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT); 
		if(inAppAd) viewDevuelta.setLayoutParams(params);
		
		// -1, -1 reports the full-screen size.
		bn.didResizeAd(-1, -1);
		
		im.setVisibility(View.INVISIBLE);
		// 50 dp rounded to pixels, e.g. density 1.5 gives 75.5, which truncates to 75.
		int pixels = (int) (50 * metrics.density + 0.5f);
		cerrar = new ImageView(ctxPadre);
		cerrar.setId(cerrarID);
		cerrar.setImageBitmap(setBase64Bitmap(cerrarImg));
		cerrar.setEnabled(true);
		cerrar.setVisibility(View.VISIBLE);
		// The padding shrinks the drawn image inside its 50 dp square.
		cerrar.setPadding((int)(17 * metrics.density), (int)(7 * metrics.density), (int)(3 * metrics.density), (int)(13 * metrics.density) );
		cerrar.setScaleType(ImageView.ScaleType.FIT_XY);

		RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(pixels, pixels);
		ls.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ls.setMargins(0, 0, 0, 0);
		marcoAd.addView(cerrar, ls);

		// The close button's clicks go to onClick.
		cerrar.setOnClickListener(this);
	}


	/**
	Limpieza total del BANNER
	**/
	public void limpio() {
		// Each step has its own try, so a missing view in one step does not skip the others.
		if(brivoraInfo) try{eliminarInfo();} catch (NullPointerException e) { }
		// error is set so a page that finishes later does not rebuild the banner.
		error = true;
		eliminarRefresco();
		try{timer.cancel();} catch (NullPointerException e){}
		pararAudio();
		try{((ViewGroup) viewDevuelta.getParent()).removeView(viewDevuelta);} catch(Exception e){}
		// These steps share one try, so a null here skips the rest of this block.
		try{viewDevuelta.setVisibility(RelativeLayout.INVISIBLE); viewDevuelta.removeAllViews(); layout.removeView(viewDevuelta); ivWeb.stopLoading();} catch (NullPointerException e){}
		try{layout.removeView(im); layout.removeView(ivWeb); layout.removeView(mWebView); layout.removeView(fondo); layout.removeView(cerrar); layout.removeView(pb); mWebView.stopLoading();} catch (NullPointerException e){}
	}
	
	/**
	Presionar el Boton Atras del movil
	**/
	protected boolean onBackPressed() {
		boolean reaccio = true;
		// MobAd gets the first chance to consume the back press; any exception it throws is
		// ignored.
		try{ if(MobAd.onBackPress()) return true; } catch(Exception e){}
		// Returns true only if the press collapses an expanded banner; otherwise false lets the
		// host handle it.
		if(isExpand()){
			try{
				isExpand = false;
				contraer();
				cerrar.setVisibility(View.INVISIBLE);
			} catch (Exception e) { }
		} else { reaccio = false; }
		return reaccio;
	}
	
	/**
	Animation para sacar el banner
	**/
	protected void out() {
		// The overlay's clicks become a no-op so taps during the exit animation do nothing.
		im.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) { }
		});
		desaparece(viewDevuelta, false);
		eliminarInfo();
		eliminarRefresco();
		// After 500 ms, limpio runs on the handler thread and removes the views.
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
		try{timer.cancel();} catch (NullPointerException e){}
		timer = new Timer();
   		timer.schedule(task, 500L);
	}
	
	protected void didAddView() {
		// Fires pixel once the view is added.
		pixel();
	}
	protected void didRemoveView() { }
	
	protected void didFinishAnimation() {
		// Refresh starts only after the entry animation ends.
		insertarRefresco();
	}
	
	public boolean onTouch(View v, MotionEvent event) {
		// isExpand is set at once, so repeated taps within the 250 ms delay schedule nothing more.
		if(event.getAction() == MotionEvent.ACTION_DOWN && !isExpand()){
			try{
				isExpand = true;
				TimerTask task = new TimerTask() {
					@Override
					public void run() { 
						mHandler.post(new Runnable() {
							@Override
							public void run() {				
								bn.didResizeAd(-1, -1);
								// Outside in-app placement only the close button is added; in-app,
								// expandir resizes the banner and adds it.
								if(!inAppAd){
									int pixels = (int) (50 * metrics.density + 0.5f);
									cerrar = new ImageView(ctxPadre);
									cerrar.setId(cerrarID);
									cerrar.setImageBitmap(setBase64Bitmap(cerrarImg));
									cerrar.setEnabled(true);
									cerrar.setVisibility(View.VISIBLE);
									cerrar.setPadding((int)(17 * metrics.density), (int)(7 * metrics.density), (int)(3 * metrics.density), (int)(13 * metrics.density) );
									cerrar.setScaleType(ImageView.ScaleType.FIT_XY);

									RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(pixels, pixels);
									ls.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
									ls.setMargins(0, 0, 0, 0);
									marcoAd.addView(cerrar, ls);
									
									cerrar.setOnClickListener(CeltraBanner.this);
								}else expandir();
							}
						});
					}
				};
				timer = new Timer();
		   		timer.schedule(task, 250L);
			} catch (Exception e) { bn.didReceivefail(); }
		}
		// Returning true consumes only move events, so the web content receives taps but cannot be
		// scrolled by dragging.
		return event.getAction() == MotionEvent.ACTION_MOVE;
	}
	
	/**
	 * In-app the banner slides out and is removed after contraer's 1 s timer; otherwise it is
	 * removed at once and the close is reported.
	 */
	public void onClick(View v) {
		isExpand=false;
		if(inAppAd)contraer();
		else {
			limpio();
			bn.didUserCloseAd();
		}
		cerrar.setVisibility(View.INVISIBLE);
	}
}
