/*
 * Shows an ORMMA rich-media ad in the inherited WebView, either inline in the host layout or, for
 * interstitials outside in-app mode, by handing the built HTML page to a separate activity.
 * actualizarBanner builds the page and wires the WebView clients. On the first clean page finish
 * it attaches the view, pushes device properties into the page through injectJavaScript, and
 * signals ready. The page calls back through WebAppInterface, whose methods mostly post to
 * mHandler to resize, hide, open or close the ad, start polling timers, or launch dialer, SMS,
 * mail, calendar and media intents. limpio tears it all down and is reached from close buttons,
 * back presses, media completion or error, and the interstitial timeout.
 */
package com.brivora.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ORMMABanner extends BannerClass implements OnClickListener,OnCompletionListener, OnErrorListener{

	/**
	 * adWidth and adHeight hold the expanded size in dp set by expand. cerrarVideoId is the id
	 * given to the close button over a full-screen video, so that onClick can route that button to
	 * full teardown.
	 */
	private int adWidth=320, adHeight=480,cerrarVideoId=1011;
	private VideoView video;
	private WebAppInterface webAppInterface;
	/**
	 * Points at this instance; WebAppInterface reads adHeight and calls insertarRefresco through
	 * it.
	 */
	private ORMMABanner adController;
	/**
	 * Gates most logging; showLog also checks it, so while it is false nothing is printed.
	 */
	private boolean showDebugLogs=false;
	private boolean isInterstitial=false; /*Determina el tipo del banner, interstitial o banner*/
	/**
	 * Location is sent to the page only when both values are non-zero, so a position with a zero
	 * coordinate is never reported.
	 */
	private double longitud=0,latitud=0;
	/**
	 * Each polling timer is replaced on every activate call for its event and cancelled by the
	 * matching deactivate or by limpio. timerOutInt drives the automatic interstitial dismissal.
	 */
	private Timer  timerNetwork,timerOutInt,timerOrientation,timerKeyboard; /* Timers de captura de información */
	/**
	 * Last orientation reported to the page. Starting at -1 means the first poll with a known
	 * rotation always counts as a change. adKeyboard starts false, so the first keyboard poll
	 * fires only if a keyboard is exposed.
	 */
	private int adOrientation=-1;
	private boolean adKeyboard=false;

	/**
	 * Values sent into the page's ORMMA state and placementType properties.
	 */
	private final String 
	STATE_DEFAULT = "default",
	STATE_UNKNOWN = "unknown",
	STATE_LOADING = "loading",
	STATE_RESIZED = "resized",
	STATE_EXPANDED = "expanded",
	STATE_HIDDEN = "hidden",
	INLINE="inline",
	INTERSTITIAL="interstitial";

	/**
	 * Last network state sent by polling; it is compared case-insensitively with each new reading.
	 */
	private String adNetwork = "unknown";
	private String AnimacionOutString="";
	private String tag="";/*Contiene el tag a loadear*/
	/**
	 * Set on the first successful page finish so the view is attached and initialised only once,
	 * even when onPageFinished fires again.
	 */
	private boolean adShow=false;

	public ORMMABanner(Context contextoPadre, Handler mHandler,RelativeLayout layout) {
		super(contextoPadre, mHandler, layout);
		adController=this;
	}

	public void setLongitud(double longitud){this.longitud=longitud;}
	public void setLatitud(double latitud){this.latitud=latitud;}
	public void setIsInterstitial(boolean isInter){this.isInterstitial=isInter;}
	public void setTag(String newTag) {tag=newTag;}

	/**
	 * Maps the display rotation constant to degrees, for example ROTATION_90 to 90. Any other
	 * value leaves -1.
	 */
	public int getOrientation(){
		WindowManager manager = (WindowManager) ctxPadre.getSystemService(Context.WINDOW_SERVICE);
		int orientation=-1;
		int or=manager.getDefaultDisplay().getOrientation();


		switch (or) {
		case Surface.ROTATION_0:orientation=0;break;
		case Surface.ROTATION_90:orientation=90;break;
		case Surface.ROTATION_180:orientation=180;break;
		case Surface.ROTATION_270:orientation=270;break;
		default:break;
		}
		return orientation;
	}

	public boolean getKeyboardState(){

		// Reads the configuration's keyboardHidden flag, which tracks a hardware keyboard, so a
		// soft keyboard does not change the result.
		return ctxPadre.getResources().getConfiguration().keyboardHidden==Configuration.KEYBOARDHIDDEN_NO;				
	}

	/**
	 * Runs every 3 s on the handler thread while networkChange is active. It fires a page event
	 * only on a transition, so reading "wifi" twice in a row sends nothing the second time.
	 */
	private void startNetworkCaptures() {
		String networkActual = getNetworkState();
		System.out.println(networkActual);
		if(!adNetwork.equalsIgnoreCase(networkActual)){
			adNetwork = networkActual;
			setNetWorkState(adNetwork);
		}
	}

	private void stopNetworkCaptures() {
		// The timer is null until activate has started it, so the cancel is guarded.
		try {
			timerNetwork.cancel();
		} catch (Exception e) {}
	}

	/**
	 * Polled every 500 ms while keyboardChange is active. It reports only when the value differs
	 * from adKeyboard.
	 */
	private void startKeyboardCaptures() {
		boolean keyboardActual = getKeyboardState();
		System.out.println(getKeyboardState());
		if(adKeyboard!=keyboardActual){
			adKeyboard=keyboardActual;
			setKeyboardState(adKeyboard);
		}
	}

	private void stopKeyboardCaptures() {
		try {
			timerKeyboard.cancel();
		} catch (Exception e) {}
	}

	/**
	 * Polled every 500 ms while orientationChange is active. setOrientation reads the rotation
	 * again rather than using adOrientation.
	 */
	private void startOrientationCaptures() {
		int orientacionActual = getOrientation();
		if(adOrientation!=orientacionActual){
			adOrientation = orientacionActual;
			setOrientation();
		}
	}

	private void stopOrientationCaptures() {
		try {
			timerOrientation.cancel();
		} catch (Exception e) {}
	}

	/**
	 * Sends the initial ORMMA properties. It must run after the page has loaded, because each
	 * injected script runs in the current page. In in-app mode the max and current size are the
	 * host layout's width and height in pixels. Otherwise the max size is the screen in dp and the
	 * size is fixed at 320x480.
	 */
	private void initAd(){
		if (longitud!=0&&latitud!=0) {
			setLocation(longitud, latitud);
		}
		setNetWorkState(getNetworkState());
		setOrientation();
		setKeyboardState(getKeyboardState());
		setPlacementType(INLINE);
		setScreenSize();
		if (inAppAd) {
			setAdMaxSize(layout.getWidth(), layout.getHeight());
			setAdSize(layout.getWidth(), layout.getHeight());

		}else {
			// A 1080x1920 px screen with density 3 gives a max size of 360x640.
			setAdMaxSize((int)(metrics.widthPixels/metrics.density), (int)(metrics.heightPixels/metrics.density));
			setAdSize(320, 480);
		}
		// The default position is always reported as 320x50 at the origin, the same size
		// getParamsBanner uses.
		setDefaultPosition(0, 0, 320, 50);
	}

	/**
	 * Runs after initAd, so the page already holds its properties when signalReady tells its ORMMA
	 * layer that the native side is ready. show makes the view visible and restarts refresh.
	 */
	private void ready(){
		webAppInterface.show();
		pixel();
		injectJavaScript("ormma.signalReady();");
	}


	@Override
	public void actualizarBanner() {

		// A fresh bridge object is exposed to page JavaScript under a fixed name on each call.
		// This must happen before the page loads so that its scripts can find it.
		webAppInterface=new WebAppInterface(ctxPadre);

		ivWeb.addJavascriptInterface(webAppInterface,"BrivoraORMMAInterface");
		ivWeb.setPadding(0, 0, 0, 0);

		// The container stays invisible until WebAppInterface.show runs from ready.
		viewDevuelta.setVisibility(View.INVISIBLE);

		ivWeb.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming ACTION_MOVE stops the WebView from scrolling or dragging while taps
				// still reach it.
				if(event.getAction() == MotionEvent.ACTION_MOVE) return true;
				else return false;
			}
		});


		final ORMMABanner banner=this;

		ivWeb.setWebViewClient(new WebViewClient(){

			// These flags tell a finish caused by a mid-load navigation apart from the real end of
			// loading, so that only the real end displays the ad.
			boolean loadingFinished = true;
			boolean redirect = false;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String urlNewString) {
				if (!loadingFinished) {
					redirect = true;
				}
				// Every navigation, redirects included, goes to open(), which hides the ad and
				// treats the URL as a click-through. Returning true stops the WebView loading it
				// itself.
				webAppInterface.open(urlNewString);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingFinished = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.stopLoading();
				// Setting error makes any later onPageFinished skip display and tells the listener
				// the load failed.
				error=true;
				bn.didReceivefail();
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				try {
					// In a normal load, onPageStarted clears loadingFinished and this finish sets
					// it back, so the ad is shown. If shouldOverrideUrlLoading ran mid-load,
					// redirect is true, and this finish only clears redirect.
					if (!redirect) {
						loadingFinished = true;
					}
					if (loadingFinished && !redirect&&!error) {
						if(!adShow){
							adShow=true;
							// An interstitial fills its parent; a banner gets the 320x50 dp box
							// from getParamsBanner.
							if(isInterstitial)viewDevuelta.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
							else viewDevuelta.setLayoutParams(getParamsBanner(50));
							im=new ImageView(ctxPadre);

							// The WebView joins the container only here, once the page has loaded.
							viewDevuelta.addView(ivWeb, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
							initAd();
							if (brivoraInfo)insertarInfo(viewDevuelta,1);
							banner.animate(AnimacionInString, viewDevuelta, banner);
							ready();
							bn.didReceivedAd(viewDevuelta);
						}
					} else {
						redirect = false;
					}

				} catch (Exception e) {
					// Any exception while setting up the view is reported as a load failure.
					error=true;
					bn.didReceivefail();
					System.out.println("<Brivora> Error loading ormma");
				}
			}
		});

		ivWeb.setWebChromeClient(new WebChromeClient(){


			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {

				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// Geolocation requests from the page are always denied, and with retain false the
				// denial is not remembered.
				callback.invoke(origin, false, false);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// Handles a page going full screen with a focused VideoView child; any other
				// custom view only gets the default handling.
				super.onShowCustomView(view, callback);
				if (view instanceof FrameLayout) {
					FrameLayout videoFrameLayout = (FrameLayout) view;

					if (videoFrameLayout.getFocusedChild() instanceof VideoView) {
						// Refresh and the interstitial timeout are stopped so neither can remove
						// the ad while the video plays.
						eliminarRefresco();
						try {
							timerOutInt.cancel();
						} catch (Exception e) {		}

						video = (VideoView) videoFrameLayout.getFocusedChild();

						// A view that still has a parent cannot be added to another ViewGroup, so
						// the video is detached from its frame first.
						videoFrameLayout.removeView(video);

						ImageView i=new ImageView(ctxPadre);
						i.setBackgroundColor(Color.BLACK);
						// The empty listener makes the black backdrop take taps so they do not
						// reach the ad beneath it.
						i.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {}
						});
						viewDevuelta.addView(i, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT)	;
						viewDevuelta.addView(video, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT)	;
						crearBotonCerrar(viewDevuelta);
						// Changing the close button's id after crearBotonCerrar makes onClick run
						// full teardown instead of onClickCerrar.
						cerrar.setId(cerrarVideoId);
						cerrar.setOnClickListener(banner);

						// Completion and error both go to this class's handlers, which clean up
						// and ask the listener to reload.
						video.setOnCompletionListener(banner);
						video.setOnErrorListener(banner);

						video.start();
						// The listener is told of the full-screen change as a resize to -1, -1.
						bn.didResizeAd(-1, -1);
					}
				}
			}
		});

		// For an interstitial outside in-app mode the WebView loads nothing here; the HTML travels
		// to a separate activity in the "direccion" extra.
		if(!inAppAd&&isInterstitial){
			boolean scriptFound=false;
			try {
				// If ormma.js is among the app's assets, the page references local script copies;
				// otherwise it references remote ones.
				scriptFound=Arrays.asList(ctxPadre.getResources().getAssets().list("")).contains("ormma.js");
			} catch (IOException e1) {}

			String html;
			if(scriptFound)html=readHtml(tag);
			else html=readHtmlBrivora(tag);
			try {
				Intent intent = new Intent(ctxPadre, BrivoraActivity.class);
				intent.putExtra("tipo", "ormmainterstitial");
				intent.putExtra("in",AnimacionInString);
				// The exit animation extra is fixed and does not depend on the value setIn stores.
				intent.putExtra("out","25");
				intent.putExtra("cerrar",cerrarImg);
				intent.putExtra("fondo",corporativeImg);
				intent.putExtra("direccion", html);
				bn.didActivityLaunch();
				ctxPadre.startActivity(intent);
			} catch (Exception e) {
				System.out.println("<brivora> You must declare the brivora Activity in the Manifest.");
				bn.didReceivefail();
			}
		}
		else {
			ivWeb.setHorizontalScrollBarEnabled(false);
			ivWeb.setVerticalScrollBarEnabled(false);
			String html;
			boolean scriptFound=false;
			try {
				scriptFound=Arrays.asList(ctxPadre.getResources().getAssets().list("")).contains("ormma.js");
			} catch (IOException e1) {}
			if(scriptFound){ // Asset folder
				html=readHtml(tag);
				ivWeb.loadDataWithBaseURL("file:///android_asset/",html,"text/html","utf-8","");
			}else{
				html=readHtmlBrivora(tag);
				ivWeb.loadData(html, "text/html", "utf-8");
			}
			// A transparent background lets the host layout show through any empty parts of the
			// ad.
			ivWeb.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * The size is adWidth by height in dp, converted to pixels. In a custom in-app position, an ad
	 * that would pass the layout bottom is moved up. For example, a layout height of 400,
	 * posVertical 100 and height 350 give 450 > 400, so the top becomes 50. A height of 500 gives
	 * -100, which is clamped to 0. Adding 0.5f rounds the margins to the nearest pixel.
	 */
	protected RelativeLayout.LayoutParams getParamsExpandBanner(int height){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(adWidth*metrics.density),(int)(height*metrics.density));

		if (inAppAd) {
			if(posVertical==BrivoraAd.TOP)lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			else if(posVertical==BrivoraAd.BOTTOM)lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			else {
				if (posVertical+height>layout.getHeight()) {
					int posVerticalAux=layout.getHeight()-height;
					if (posVerticalAux<0) posVerticalAux=0;
					lp.setMargins((int)(posHorizontal*metrics.density + 0.5f), (int)(posVerticalAux*metrics.density + 0.5f), 0, 0);
				}else 
					lp.setMargins((int)(posHorizontal*metrics.density + 0.5f), (int)(posVertical*metrics.density + 0.5f), 0, 0);
			}
			if(posHorizontal==BrivoraAd.CENTER)lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		return lp;
	}
	
	/**
	 * Always 320x50 dp whatever height is passed. Custom-position margins are truncated rather
	 * than rounded, and CENTER adds horizontal centring on top of any vertical rule.
	 */
	protected RelativeLayout.LayoutParams getParamsBanner(int height){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(320*metrics.density),(int)(50*metrics.density));

		if (inAppAd) {
			if(posVertical==BrivoraAd.TOP)lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			else if(posVertical==BrivoraAd.BOTTOM)lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			else {
				
					lp.setMargins((int)(posHorizontal*metrics.density), (int)(posVertical*metrics.density), 0, 0);
				
			}
			if(posHorizontal==BrivoraAd.CENTER)lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		return lp;
	}

	/* Listener del banner y de los botones cerrar */
	@Override
	public void onClick(View v) 
	{
		// Dispatches on view id: the ad, the normal close button, or the video close button.
		// Exceptions are ignored.
		try {
			if (v.getId() == bBanner){
				onClickBanner();
			}
			else if (v.getId() == cerrarID) 
			{
				onClickCerrar();
			}
			else if (v.getId() == cerrarVideoId)
			{	
				limpio();
				bn.didUserCloseAd();
			}
		} catch (Exception e) {}
	}

	protected void setNetWorkState(String state){

		// Each setter pushes one property through ormmaview.fireChangeEvent. String values go into
		// a single-quoted JavaScript literal, while numbers and booleans are written bare.
		injectJavaScript("ormmaview.fireChangeEvent({ network:'"+state+"' });");
	}

	protected void setPlacementType(String placement){

		injectJavaScript("ormmaview.fireChangeEvent({ placementType:'"+placement+"' });");
	}

	protected void setDefaultPosition(int x,int y,int width, int height){
		injectJavaScript("ormmaview.fireChangeEvent({ defaultPosition: { x:" + x + ", y:" + y + ", width:"+width+", height:"+height+" } });");
	}

	protected void setScreenSize(){
		// Sent in dp as floating-point numbers, for example 1080 px at density 3 gives 360.0.
		injectJavaScript("ormmaview.fireChangeEvent({ screenSize: { width:" + (metrics.widthPixels/metrics.density) + ", height:" + (metrics.heightPixels/metrics.density) + " } });");
	}

	protected void setAdMaxSize(int width,int height){
		injectJavaScript("ormmaview.fireChangeEvent({ maxSize: { width:" + width + ", height:" + height + " } });");
	}

	protected void setLocation(double lon,double lat){
		// The parameters arrive as longitude then latitude, but the object is written with lat
		// first.
		injectJavaScript("ormmaview.fireChangeEvent({ location: { lat:" + lat + ", lon:" + lon + " } });");
	}

	protected void setAdSize(int width,int height){

		injectJavaScript("ormmaview.fireChangeEvent({ size: { width:" + width + ", height:" + height + " } });");
	}

	protected void setAdState(String adstate){

		injectJavaScript("ormmaview.fireChangeEvent({ state: '" + adstate + "' });");
	}
	protected void setKeyboardState(boolean keyboardstate){
		injectJavaScript("ormmaview.fireChangeEvent({ keyboardState:  " + keyboardstate + " });");
	}

	protected void setOrientation(){
		injectJavaScript("ormmaview.fireChangeEvent({ orientation:  " + getOrientation() + " });");
	}

	private String getNetworkState(){
		// A new reader is created on every call, so the value is always current.
		return new NetworkInfoBrivora(ctxPadre).getNetworkState();
	}


	/* limpia y elimina el viewDevuelta */
	@Override
	public void limpio() {
		// Each step is guarded, so a repeat call or a view that was only partly built just skips
		// steps.
		try {((ViewGroup)viewDevuelta.getParent()).removeView(viewDevuelta);}catch (Exception e) {}
		isInterstitial = false;
		if (brivoraInfo) try { eliminarInfo(); } catch (NullPointerException e) {}
		// Setting error stops a late onPageFinished from attaching the ad again.
		error=true;
		eliminarRefresco();

		// Cancels the delayed cleanup that out() may have scheduled.
		try {timer.cancel();} catch (NullPointerException e) {}
		pararAudio();
		try{
			viewDevuelta.setVisibility(View.INVISIBLE);
			viewDevuelta.removeView(video);
			viewDevuelta.removeAllViews();
			ivWeb.stopLoading();
			layout.removeView(viewDevuelta);
			video.setVisibility(View.INVISIBLE);
			ivWeb.clearCache(true);
		} catch (NullPointerException e) {}
		try {
			layout.removeView(im);
			layout.removeView(ivWeb);
			layout.removeView(mWebView);
			layout.removeView(fondo);
			layout.removeView(cerrar);
			layout.removeView(pb);
			mWebView.stopLoading();

		} catch (NullPointerException e) {}

		// Cancelling a Timer ends its thread, so none of the pollers can post any more captures
		// after teardown.
		try {timerKeyboard.cancel();} catch (Exception e) {}
		try {timerOrientation.cancel();} catch (Exception e) {}
		try {timerNetwork.cancel();} catch (Exception e) {}
		try {timerOutInt.cancel();} catch (Exception e) {}

	}

	@Override
	protected boolean onBackPressed() {
		// If the MobAd check reports it handled the back press, the press is consumed here.
		try { if (MobAd.onBackPress()) return true; } catch (Exception e) {}

		// An expanded ad collapses and an interstitial closes; in both cases back is consumed.
		// Otherwise false lets the host handle it.
		if(isExpand()){
			try{onClickCerrar();}catch (Exception e) {}
			return true;
		}
		else if (isInterstitial) {
			bn.didUserCloseAd();
			limpio();
			return true;}
		else
			return false;
	}

	@Override
	protected void out() {
		// Hides the ad, then runs limpio 500 ms later on the handler thread. The Timer is kept in
		// timer so that limpio can cancel it.
		BannerClass.desaparece(viewDevuelta,false);
		eliminarInfo();
		eliminarRefresco();
		TimerTask limpiar = new TimerTask() {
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
		timer=new Timer();
		timer.schedule(limpiar,500);

	}

	public void injectJavaScript(String script){
		// A javascript: URL runs the script in the current page. Null scripts are ignored. WebView
		// calls belong on the UI thread, which is why the bridge methods post to mHandler before
		// changing state.
		if (script != null)ivWeb.loadUrl("javascript:"+script);
	}


	/**
	 * Wraps the ad tag, inserted as is, in a minimal page with a fixed-scale viewport. The bridge
	 * script is loaded before ormma.js.
	 */
	private String readHtml(String tag){
		String out="";
		out+="<html><head><title>WebMobile</title><meta charset=\"utf-8\"><meta name=\"viewport\"content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\">";
		out+=" <script src='file:///android_asset/ormma_bridge.js' type='text/javascript'></script> <script src='file:///android_asset/ormma.js' type='text/javascript'></script>\n";
		out+=" </head><body marginheight=\"0\" marginwidth=\"0\">\n";
		out+=tag;
		out+=" </body> </html>";
		return out;
	}

	/**
	 * Same page as readHtml but with remote script URLs; the finished page is also printed.
	 */
	private String readHtmlBrivora(String tag){
		String out="";
		out+="<html><head><title>WebMobile</title><meta charset=\"utf-8\"><meta name=\"viewport\"content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\">";
		out+=" <script src='https://cdn.example/formatos/ormma/Android/ormma_bridge.js' type='text/javascript'></script>\n";
		out+=" <script src='https://cdn.example/formatos/ormma/Android/ormma.js'  type='text/javascript'></script>";
		out+=" </head><body marginheight=\"0\" marginwidth=\"0\">\n";
		out+=tag;
		out+=" </body> </html>";
		System.out.println(out);
		return out;
	}

	public void onSoftKeyboardShown(boolean isShowing) {
		// Only logs the value.
		System.out.println("Teclado: "+isShowing);
	}

	/* Al añadir la vista */
	@Override
	protected void didAddView() {
		// Fires the tracking pixel when the view is added; ready fires it as well.
		pixel();
	}

	@Override
	protected void didRemoveView() {}

	@Override
	protected void didFinishAnimation() {
		// An interstitial is dismissed automatically after tiempoToOut ms, with a floor of 8000:
		// 3000 becomes 8000 and 12000 stays. A value of 0 turns the dismissal off. A banner
		// restarts refresh instead.
		if(isInterstitial){
			TimerTask taskOutInterstitial = new TimerTask() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							bn.didOutIntersticial();
							limpio();
						}
					});
				}
			};
			if(tiempoToOut!=0){
				if(tiempoToOut < 8000)	tiempoToOut = 8000;
				timerOutInt=new Timer();
				timerOutInt.schedule(taskOutInterstitial, tiempoToOut);
			}
		}else{
			insertarRefresco();
		}
	}

	@Override
	public void setIn(String tipoIn) {

		// Banners use the inherited mapping. For interstitials each code sets an entry and an exit
		// code, and unknown codes take the last branch. "0" picks a random entry code from 1 to 5,
		// since nextInt(5) gives 0 to 4, and leaves the exit code unchanged.
		if (!isInterstitial) super.setIn(tipoIn);
		else{
			if("0".equals(tipoIn)) {
				Random r = new Random();
				AnimacionInString=(r.nextInt(5)+1)+"";
			}
			else if ("1".equals(tipoIn)){
				AnimacionInString="8";
				AnimacionOutString="21";
			}else if ("2".equals(tipoIn)){
				AnimacionInString="3";
				AnimacionOutString="22";
			}else if ("3".equals(tipoIn)){
				AnimacionInString="2";
				AnimacionOutString="23";
			}else if ("4".equals(tipoIn)){
				AnimacionInString="1";
				AnimacionOutString="24";
			}else {
				AnimacionInString="9";
				AnimacionOutString="25";
			}
		}
	}



	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		limpio();		
		bn.didOnReload();
		return true;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			// Removal and stop are guarded; cleanup and the reload request follow in any case.
			layout.removeView(video);
			video.stopPlayback();
		} catch (Exception e) {}

		limpio();
		bn.didOnReload();
	}


	/*************************************************
	 ;________________________________________________;
	 ;________________||
	 ;________________||
	 ;________________||
	 ;________________||_________JS Interface_________;
	 ;________________||_____________________________;
	 ;________________||
	 ;________________||
	 ;________________||
	 */
	public class WebAppInterface {
		/**
		 * Used only to show toasts.
		 */
		Context mContext;
		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * Bridge methods run on a WebView background thread rather than the UI thread, so those
		 * that touch views post to mHandler.
		 */
		@JavascriptInterface
		public void useCustomClose(){
			if(showDebugLogs) showLog("The ad want to show custom close buttom");
		}

		@JavascriptInterface
		public void activate(final String event ) {
			if(showDebugLogs) showLog("Evento activado-> "+event);
			// stateChange posts an empty runnable and changes nothing.
			if(event.equalsIgnoreCase("stateChange"))mHandler.post(new Runnable() {@Override public void run() {}});
			else if(event.equalsIgnoreCase("orientationChange")){
				// Any earlier poller is cancelled first so that repeated activate calls do not
				// stack timers. Polling starts after 50 ms and repeats every 500 ms, and each run
				// moves to the handler thread.
				try {timerOrientation.cancel();} catch (Exception e) {}
				TimerTask orientationCapture = new TimerTask() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								startOrientationCaptures();
							}
						});
					}
				};
				timerOrientation = new Timer();
				timerOrientation.schedule(orientationCapture,50,500);
			}
			else if(event.equalsIgnoreCase("keyboardChange")){
				try {timerKeyboard.cancel();} catch (Exception e) {}
				TimerTask keyboardCapture = new TimerTask() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								startKeyboardCaptures();
							}
						});
					}
				};
				timerKeyboard = new Timer();
				timerKeyboard.schedule(keyboardCapture,50,500);
			}
			else if(event.equalsIgnoreCase("networkChange")){
				try {timerNetwork.cancel();} catch (Exception e) {}
				TimerTask networkCapture = new TimerTask() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								startNetworkCaptures();
							}
						});
					}
				};
				timerNetwork = new Timer();
				// Network polling starts after 100 ms and repeats every 3 s.
				timerNetwork.schedule(networkCapture, 100, 3000);
			}
		}

		@JavascriptInterface
		public void deactivate(String event ) {
			// showLog checks the debug flag itself, so this call prints only when logging is on.
			showLog("Evento desactivado-> "+event);
			if(event.equalsIgnoreCase("stateChange"))mHandler.post(new Runnable() {@Override public void run() {}});
			else if(event.equalsIgnoreCase("orientationChange"))stopOrientationCaptures();
			else if(event.equalsIgnoreCase("keyboardChange"))stopKeyboardCaptures();
			else if(event.equalsIgnoreCase("networkChange"))stopNetworkCaptures();
		}





		/**
		 * ACTION_DIAL opens the dialer with the number filled in without placing a call. If the
		 * cast or start fails, a plain VIEW intent on the same tel URI is tried through the
		 * context.
		 */
		@JavascriptInterface public void makeCall(String phoneNumber){
			try {
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel: "+phoneNumber));

				((Activity) ctxPadre).startActivity(callIntent);
				if(showDebugLogs) showLog("Call tlf: "+phoneNumber);
			} catch (Exception e) {
				try {
					Uri uri = Uri.parse("tel: "+phoneNumber);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					ctxPadre.startActivity(intent);
					if(showDebugLogs) showLog("Call tlf: "+phoneNumber);
				} catch (Exception e1) {
					showLog("Call tlf: "+phoneNumber+" failed");}}
		}

		@JavascriptInterface public void sendSMS(String recipient, String body){
			try {
				// The body goes in the sms_body extra, which messaging apps read to prefill the
				// text.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"+recipient)); 
				intent.putExtra("sms_body", body);
				ctxPadre.startActivity(intent);
				if(showDebugLogs) showLog("Send sms to: "+recipient);
			} catch (Exception e) {
				showLog("Send sms to: "+recipient+" failed");}
		}

		@JavascriptInterface public void sendMail(String recipient, String subject, String body){
			try {
				Intent i = new Intent(Intent.ACTION_SEND);
				// The message/rfc822 type aims the intent at mail-handling apps.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL  , new String[]{recipient});
				i.putExtra(Intent.EXTRA_SUBJECT, subject);
				i.putExtra(Intent.EXTRA_TEXT   , body);
				ctxPadre.startActivity(i);
				if(showDebugLogs) showLog("Send mail to : "+subject);
			} catch (Exception e) {
				if(showDebugLogs) showLog("Fail sending mail to : "+subject);
			}
		}


		@JavascriptInterface
		public void showToast(final String toast) {
			// A Toast needs a Looper thread, so it is shown from mHandler.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();	
				}
			});
		}




		@JavascriptInterface
		public void playVideo(final String url) {

			if(showDebugLogs) showLog("Play video: "+url);
			if (url.toLowerCase().contains("youtube")){
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				ctxPadre.startActivity(intent);
			}
			else{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "video/*");
				ctxPadre.startActivity(intent);
			}
		}		

		@JavascriptInterface		
		public void playAudio(final String url) {
			if(showDebugLogs) showLog("Play audio: "+url);
			// The MediaPlayer is built in an AsyncTask started from the handler thread. Any
			// earlier player is released first. MediaPlayer.create returns null on failure, and
			// the following exception is caught.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					class BackProcess2 extends AsyncTask<Void, Void, Void> { 
						@Override
						protected Void doInBackground(Void... params) {
							//Prepara el reproductor de audio en segundo plano
							try {
								try {mpl.release();} catch (Exception e) {}
								mpl=MediaPlayer.create(ctxPadre, Uri.parse(url.trim()));
								mpl.setOnCompletionListener(new OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												// When playback ends, the listener is asked to
												// reload and the player is stopped and released.
												bn.didOnReload();
												mpl.stop();
												mpl.release();
											}
										});
									}
								});
								mpl.setOnErrorListener(new OnErrorListener() {
									@Override
									public boolean onError(MediaPlayer mp, int what, int extra) {
										// Returning false makes the player also call the
										// completion listener after this handler.
										Toast.makeText(ctxPadre, "Error en el reproductor", Toast.LENGTH_SHORT).show();
										mpl.stop();
										limpio();
										return false;
									}
								});
								mpl.setOnPreparedListener(new OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer mp) {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												mpl.start();
											}
										});
									}
								});
							}catch (Exception e) {}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {}
					}
					BackProcess2 hilo2 = new BackProcess2();
					hilo2.execute();				
				}
			});
		}

		/**
		 * Opens a calendar edit screen that starts now and ends at msecs, parsed as epoch
		 * milliseconds, with a daily rule and a title of the upper-cased title, a newline, and the
		 * body. A non-numeric msecs throws and is ignored, so no screen opens.
		 */
		@JavascriptInterface
		public void createEvent(final String msecs,final String title, final String body) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if(showDebugLogs) showLog("createEvent: msecs="+msecs+" title="+title+" body="+body); 
						Calendar cal = Calendar.getInstance();          
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra("beginTime", cal.getTimeInMillis());
						intent.putExtra("allDay", false);
						intent.putExtra("rrule", "FREQ=DAILY");
						intent.putExtra("endTime", Long.parseLong(msecs));
						intent.putExtra("title", title.toUpperCase()+"\n"+body);
						ctxPadre.startActivity(intent);
					}catch (Exception e) {}
				}
			});
		}

		

		
		/**
		 * Stores the URL in direccionFinal, hides the ad and reports the hidden state, then
		 * onClickBanner handles it as a click.
		 */
		@JavascriptInterface
		public void open(final String url){
			mHandler.post(new Runnable() {
				@Override public void run() {
					try {
						if(showDebugLogs) showLog("Open: "+url);	
						direccionFinal=url;
						viewDevuelta.setVisibility(View.INVISIBLE);
						ivWeb.stopLoading();
						setAdState(STATE_HIDDEN);
						onClickBanner();
					} catch (Exception e) {}
				}
			});
		}

		@JavascriptInterface
		public void close(){
			mHandler.post(new Runnable() {@Override public void run() {
				try {
					if(showDebugLogs) showLog("close");	
					// An interstitial is fully torn down. A banner shrinks back to 320x50,
					// restarts refresh and reports the default state.
					if(isInterstitial){
						bn.didUserCloseAd();
						limpio();
					}
					else{
						viewDevuelta.setLayoutParams(getParamsBanner(50));
						bn.didResizeAd(320, 50);			
						adController.insertarRefresco();
						setAdState(STATE_DEFAULT);
					}
				} catch (Exception e) {}
			}
			});
		}

		@JavascriptInterface
		public void hide(){
			mHandler.post(new Runnable() {@Override public void run() {
				try {
					// Acts only when visible, so repeated hide calls do not resend the state.
					if(viewDevuelta.getVisibility() == View.VISIBLE){
						viewDevuelta.setVisibility(View.INVISIBLE);
						eliminarRefresco();
						setAdState(STATE_HIDDEN);
					}
					if(showDebugLogs) showLog("hide");
				} catch (Exception e) {}
			}});
		}

		@JavascriptInterface
		public void show(){
			mHandler.post(new Runnable() {@Override public void run() {
				try {
					// Acts only when INVISIBLE, not GONE, and then restarts refresh.
					if(viewDevuelta.getVisibility() == View.INVISIBLE){
						viewDevuelta.setVisibility(View.VISIBLE);
						insertarRefresco();
						setAdState(STATE_DEFAULT);
					}
					if(showDebugLogs) showLog("show");	
				} catch (Exception e) {}

			}});		
		}
		
		@JavascriptInterface
		public void expand( final String width, final String height, final String url){
			mHandler.post(new Runnable() {@Override public void run() {
				try {
					// A real url (not null, "null" or empty) is opened, and the resize below still
					// runs with the previous size. Because open posts again, its hiding runs after
					// this resize. Otherwise width and height are parsed, and each falls back to
					// 320 on failure: "300" and "abc" give 300x320.
					eliminarRefresco();
					if(url!=null&&!url.equalsIgnoreCase("null")&&!url.equalsIgnoreCase("")){
						open(url);
					}
					else{
						try {adWidth=Integer.parseInt(width);}catch (Exception e) {adWidth=320;}
						try {adHeight=Integer.parseInt(height);}catch (Exception e) {adHeight=320;}
					}
					if(showDebugLogs) showLog("Expand: heigh-> "+adHeight+" width-> "+adWidth);	
					viewDevuelta.setLayoutParams(getParamsExpandBanner(adController.adHeight));
					bn.didResizeAd(adWidth,adHeight);
					setAdState(STATE_EXPANDED);
				} catch (Exception e) {}

			}
			});
		}


		@JavascriptInterface
		public void showLog(String msg){
			try {
				Calendar c = Calendar.getInstance(); 
				int seconds = c.get(Calendar.SECOND); 
				int minutes = c.get(Calendar.MINUTE); 
				int hours = c.get(Calendar.HOUR); 
				String s="Brivora Ad: ("+(hours<10?"0"+hours:hours)+":"+(minutes<10?"0"+minutes:minutes)+":"+(seconds<10?"0"+seconds:seconds)+") -> "+msg;
				if(showDebugLogs) System.out.println(s);
			} catch (Exception e) {}
		}
	}
}
