/*
 * Shows a full-screen ad whose kind comes from the "tipo" intent extra: a web landing page over a
 * background image, a tappable image that closes itself, a streamed video, or rich-media HTML that
 * talks to the app through a JavaScript bridge. onCreate builds one RelativeLayout holding the
 * content and a close button, then defers most loading through a java.util.Timer whose tasks post
 * back to mHandler, so the UI work runs on the main thread. The fields timer, mWebView, imagen,
 * cerrar and direccionFinal are shared by all modes; later timed steps cancel the previous timer
 * before they schedule a new one. Tapping the banner pings direccionFinal and switches to the web
 * landing through cargoWeb, while closing plays an exit animation on the background image and then
 * finishes. In rich-media mode the activity injects ORMMA change events into the page and answers
 * the page's calls through WebAppInterface.
 */
package com.brivora.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener so that both the close button (id CERRAR_ID) and the banner image (id
 * BANNER_ID) are routed to the single onClick method below.
 */
public class BrivoraActivity extends Activity implements OnClickListener {

    /**
     * Used for dp-to-pixel conversion with the pattern (int)(dp * density + 0.5f); for example, 50
     * dp at density 2.0 gives (int)(100.5) = 100 px.
     */
    protected DisplayMetrics metrics;
    private ProgressBar pb;
    /**
     * Its callbacks are all empty, so this instance is only used for its animation helpers:
     * animate, flipIn and flipOut.
     */
    private BannerClass banner;
    private RelativeLayout layout;
    /**
     * Read from the "tipo" extra in onCreate, and equalsIgnoreCase is called on it directly, so
     * the launching Intent must carry that extra.
     */
    private String tipo = "";
    protected String AnimacionOutString = "";
    protected String AnimacionInString = "";
    /**
     * Holds a URL in the web, imagen and video modes, but raw HTML markup in ormmainterstitial
     * mode, where it is passed to loadData. open() overwrites it with the URL that the page asks
     * for.
     */
    private String direccionFinal = "";
    /**
     * Refers to this same activity; the inner classes use it to start activities and to call
     * finish.
     */
    private final Context contexto = this;
    /**
     * Created during field initialisation on the main thread, so the Runnables posted to it run on
     * the UI thread. Timer tasks and JavaScript bridge calls run on other threads and must go
     * through it before they touch views.
     */
    private Handler mHandler = new Handler();
    private WebView mWebView;
    private ImageView cerrar;
    private ImageView imagen;
    /**
     * This field and loadingFinished track redirects for the WebViewClient in cargoWeb; the
     * rich-media client in cargoWebOrmma declares its own copies, which shadow these fields.
     */
    private boolean redirect = false;
    private boolean loadingFinished = false;
    /**
     * View ids that onClick compares against; they only need to differ from each other within this
     * layout.
     */
    private int CERRAR_ID = 0;
    private int BANNER_ID = 1;
    /**
     * Duration in milliseconds of the flip and slide animations used for the landing transitions.
     */
    protected int TIEMPO_ANIMACION_WEB = 1000;
    /**
     * Selects the animation branch in onClick and onClickCerrar: 1 to 4 each have their own case,
     * and any other value uses a vertical slide.
     */
    protected int tipoLanding = 1;
    /**
     * A single Timer that is shared by the auto-close, the delayed-load and the spinner-timeout
     * tasks; onPause cancels it.
     */
    private Timer timer;
    /**
     * Set either in video mode or when a web page hands a full-screen VideoView to
     * onShowCustomView.
     */
    private VideoView video;
    /**
     * Created only in cargoWebOrmma; ready() dereferences it, so it is only valid in rich-media
     * mode.
     */
    private WebAppInterface webAppInterface;
    /**
     * Gates console output; showLog prints nothing while this is false.
     */
    private boolean showDebugLogs = false;

    /**
     * Builds the layout for the selected mode and calls setContentView inside each branch, after
     * the views have been added. Unknown modes finish immediately.
     */
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        metrics = getResources().getDisplayMetrics();
        
        layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.BLACK);
        
        // The anonymous subclass fills in BannerClass's abstract callbacks with no-ops, because
        // only its animation helpers are used here.
        banner = new BannerClass(this, new Handler(), layout){
            @Override
            protected void didFinishAnimation() {
            }
            @Override
            protected void didRemoveView() {
            }
            @Override
            protected boolean onBackPressed() {
                return false;
            }
            @Override
            protected void didAddView() {
            }
            @Override
            protected void out() {
            }
            @Override
            public void onClick(View v) {
            }
            @Override
            public void actualizarBanner() {
            }
            @Override
            public void limpio() {
            }
        };
        
        Intent intent=getIntent();        
        
        tipo = intent.getStringExtra("tipo");
        
        // Web mode shows the "fondo" background image with an invisible WebView stacked above it;
        // the WebView is revealed in cargoWeb's onPageFinished once a page has loaded.
        if (tipo.equalsIgnoreCase("web")){
        	     	
        	mWebView = creoWeb(this);
	     	
	     	mWebView.setVisibility(View.INVISIBLE); 
			imagen = new ImageView(contexto);		
			imagen.setImageBitmap(setBase64Bitmap(intent.getStringExtra("fondo")));
			imagen.setScaleType(ScaleType.FIT_XY);
	        layout.addView(imagen, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        
	        layout.addView(mWebView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			direccionFinal = intent.getStringExtra("direccion");
			
			crearBotonCerrar();
			
			// The load is deferred by 600 ms and posted to the main thread, because cargoWeb
			// creates views and drives the WebView.
			TimerTask fondoWeb = new TimerTask() {
	            @Override
	            public void run() { 
	                mHandler.post(new Runnable() {
	                public void run() {
	                	 
	                	cargoWeb();
	                }
	            });
	            }
	        };             
	        timer = new Timer();
	        timer.schedule(fondoWeb, 600);
	        
	        LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		 	
			setContentView(layout, p); 			
			
			updateFullscreenStatus(true);
			
			// The "2" passed to animate is fixed here, whereas the other modes take the animation
			// code from the "in" extra.
			banner.animate("2", imagen, banner);
			
        }else if (tipo.equalsIgnoreCase("imagen")){
        	
        	     	
			// Image mode shows the "imagen" bitmap letterboxed by FIT_CENTER over the black
			// background. Because its id is BANNER_ID, a tap opens the landing page.
			imagen = new ImageView(contexto);
			
			imagen.setImageBitmap(setBase64Bitmap(intent.getStringExtra("imagen")));
			imagen.setScaleType(ScaleType.FIT_CENTER);
			
			direccionFinal = intent.getStringExtra("direccion");
			imagen.setId(BANNER_ID);
			
			imagen.setOnClickListener(this);
					
			layout.addView(imagen, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			crearBotonCerrar();
			
			LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		 	
			setContentView(layout, p);
			
			updateFullscreenStatus(true);
			
			banner.animate(intent.getStringExtra("in"), imagen, banner);
			
			// The ad closes itself after 8000 ms. A banner tap cancels this task through
			// timer.cancel() in onClick, so the landing page is not closed under the user.
			TimerTask fondoWeb = new TimerTask() {
	            @Override
	            public void run() { 
	                mHandler.post(new Runnable() {
	                public void run() {	                	
	                	onClickCerrar();
	                }
	            });
	            }
	        };             
	        timer = new Timer();
	        timer.schedule(fondoWeb, 8000);
        }else if (tipo.equalsIgnoreCase("video")){
        	
        	// The spinner stays visible until the video's OnPreparedListener hides it, so pb must
        	// exist before creoVideo is called.
        	pb = new ProgressBar(contexto);
        	pb.setVisibility(View.VISIBLE);
        	
        	// A failure while building the VideoView finishes the activity; a failure while
        	// parsing or setting the "video" URI is caught and ignored.
        	try{
	        	creoVideo();
	        	try{
	        		this.video.setVideoURI(Uri.parse(getIntent().getStringExtra("video")));
	        	}catch(Exception v){}
        	}catch(Exception e){
        		finish();
        	}
				
			LayoutParams lvideo = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        	
			lvideo.addRule(RelativeLayout.CENTER_IN_PARENT);
			
	     	layout.addView(this.video, lvideo);
			
			// A 50 dp square spinner centred over the video.
			LayoutParams ls = new LayoutParams((int)(50 * metrics.density + 0.5f), (int)(50 * metrics.density + 0.5f));
	     	
	     	ls.addRule(RelativeLayout.CENTER_IN_PARENT);
	     	
	     	layout.addView(pb, ls);
			
	     	// This ImageView has no bitmap, fills the parent and is added after the video, so it
	     	// lies on top of the video and turns a tap anywhere into a banner click. Only the
	     	// close button, which is added later, sits above it.
	     	imagen = new ImageView(contexto);
			direccionFinal = intent.getStringExtra("direccion");
			
			imagen.setId(BANNER_ID);
			imagen.setOnClickListener(this);
			
	     	layout.addView(imagen, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			crearBotonCerrar();
			
			LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		 	
			setContentView(layout, p);		
			
			updateFullscreenStatus(true);
        	
        }else if (tipo.equalsIgnoreCase("ormmainterstitial")){
        	
        	// Rich-media mode shares the layout of web mode, but direccionFinal here holds HTML,
        	// and after 600 ms the load is handed to cargoWebOrmma instead of cargoWeb.
        	mWebView = creoWeb(this);
       	
	     	mWebView.setVisibility(View.INVISIBLE); 
			imagen = new ImageView(contexto);
			imagen.setImageBitmap(setBase64Bitmap(intent.getStringExtra("fondo")));
			imagen.setScaleType(ScaleType.FIT_XY);
		    layout.addView(imagen, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		        
		    layout.addView(mWebView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
	     	direccionFinal = intent.getStringExtra("direccion");
			
			crearBotonCerrar();
			
			TimerTask fondoWeb = new TimerTask() {
			    @Override
			    public void run() { 
			        mHandler.post(new Runnable() {
			    	public void run() {
			    		cargoWebOrmma();
			    	}
			    });
			    }
			};        
			
			timer = new Timer();
			timer.schedule(fondoWeb, 600);
			
			LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			setContentView(layout, p); 			
			
			updateFullscreenStatus(true);
			
			banner.animate(intent.getStringExtra("in"), imagen, banner);
        }else{
        	finish();
        }
    }
       
    /**
     * Passing 0,0 suppresses the window transition animation when the activity comes back.
     */
    public void onResume(){ 
    	super.onResume();  	

		overridePendingTransition(0,0); 
		
    }
    
    /**
     * Cancelling the timer stops any pending auto-close or delayed load from firing after a pause.
     * The try blocks cover modes in which timer or mWebView was never created, such as video mode
     * before a tap.
     */
    public void onPause(){
    	super.onPause();
    	try{
    		timer.cancel();
    	}catch(Exception e){}
    	
    	overridePendingTransition(0,0); 
    	
    	try{
    		mWebView.stopLoading();
    	}catch(Exception e){}
    	
    }

	/**
	 * Decodes a Base64 image string from an intent extra with Base64.DEFAULT. Malformed Base64
	 * makes Base64.decode throw IllegalArgumentException, and bytes that are not an image make
	 * decodeByteArray return null, which leaves the ImageView empty.
	 */
	protected Bitmap setBase64Bitmap(String encodedImage) {
		byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	}
	
	/**
	 * FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN conflict, so each branch sets one flag and
	 * clears the other.
	 */
	private void updateFullscreenStatus(boolean bUseFullscreen) {

		if (bUseFullscreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
	
	/**
	 * Wide viewport together with overview mode scales pages to the screen width. JavaScript is
	 * enabled for the landing pages and the rich-media bridge. Geolocation is enabled here, but
	 * each mode's WebChromeClient decides whether to grant it.
	 */
	protected WebView creoWeb(Context ctx){
		
		WebView web = new WebView(ctx);
		web.getSettings().setGeolocationEnabled(true);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setBuiltInZoomControls(true);
		web.setVerticalScrollBarEnabled(false);
		web.setHorizontalScrollBarEnabled(false);
		web.setEnabled(true);		
		
	 	return(web);
	}
	
	/**
	 * Registers the bridge object that the rich-media page calls as a JavaScript global, and
	 * installs clients that hold back the ready signal until the first complete load. It then
	 * loads direccionFinal as HTML.
	 */
	@SuppressLint("JavascriptInterface")
	protected void cargoWebOrmma(){
		
		webAppInterface = new WebAppInterface(this);
		mWebView.addJavascriptInterface(webAppInterface, "BrivoraORMMAInterface");
		mWebView.setPadding(0, 0, 0, 0);
        mWebView.setWebViewClient(new WebViewClient() {
        	// Starts as true, so a navigation that arrives before any onPageStarted is not counted
        	// as a redirect.
        	boolean loadingFinished = true;
	   		boolean redirect = false;
	   		
	   		@Override
	 	   public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
	 		    if (!loadingFinished) {
	 		      redirect = true;
	 		    }

	 		    // Other pages open as the ad's own open() does, outside this WebView and its bridge.
	 		    webAppInterface.open(urlNewString);
	 		    // Returning true cancels the WebView's own navigation, so every link the page
	 		    // follows leaves through open() instead.
	 		    return true;
	 		  }

	 		  @Override
	 		  public void onPageStarted(WebView view, String url, Bitmap favicon) {
	 		    loadingFinished = false;
	 		  }

	 		  @Override
	 		  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	     	      view.stopLoading();
	     	      finish();
	     	  }
	 		  
	 		  @SuppressWarnings("static-access")
			@Override
	 		  public void onPageFinished(WebView view, String url) {
	 			try{
		 			  if(!redirect){
		 				  loadingFinished = true;
		 			    }
		 			if(!loadingFinished || redirect){
		 	    	      redirect = false;
		 	    	      return;
		 			}
	 			}catch(Exception e){
	 				finish();
	 				return;
	 			}
	 			try{
		 	 				mWebView.setVisibility(View.VISIBLE);
		 	 				// initAd pushes the environment state into the page first. ready()
		 	 				// then runs 100 ms later, which gives those injected scripts time to
		 	 				// run before the ready signal.
		 	 				initAd();
		 	 				TimerTask cargarWeb = new TimerTask() {
		 				            @Override
		 				            public void run() { 
		 				                mHandler.post(new Runnable() {
		 				                public void run() {  
		 				                	ready();
		 				                }
		 				            });
		 				            }
		 				    };             
		 				    try{timer.cancel();}catch(Exception e){}
		 				    timer = new Timer();
		 				    timer.schedule(cargarWeb, 100);     	
	 			}catch(Exception e){}
	 		  }
	 		});
	        
	        mWebView.setWebChromeClient(new WebChromeClient(){
	    	      
	            @Override
	            public boolean onJsAlert(WebView view, String url,String message, final JsResult result)
	            {
	                return super.onJsAlert(view, url, message, result);
	            }
	            @Override
	            public void onGeolocationPermissionsShowPrompt(String origin,
	    		      GeolocationPermissions.Callback callback) {
	    		         // Location is refused in rich-media mode, and the refusal is not
	    		         // retained, so the page is asked again on every request.
	    		         callback.invoke(origin, false, false);
	    		    }
		    });
	        
		 	String html = direccionFinal;	        
	        
		 	boolean existe = false;
	        try {
	            String[] list = getResources().getAssets().list("");
	            if (Arrays.asList(list).contains("ormma.js")) {
	                existe = true;
	            }
	        } catch (IOException e) {}
		 
	        if (existe) {
	        	mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");
	        } else {
	        	mWebView.loadData(html, "text/html", "utf-8");
	        }	        
	        mWebView.setHorizontalScrollBarEnabled(false);
	        mWebView.setVerticalScrollBarEnabled(false);
	        
	        // Transparent so that the "fondo" image behind the WebView shows through until the ad
	        // draws its own content.
	        mWebView.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Loads the landing URL in mWebView, with a spinner and a close button. Store, dialer and
	 * video-site links, and downloads, are handed to outside apps, after which the activity
	 * finishes.
	 */
	protected void cargoWeb(){
		
		pb = new ProgressBar(contexto);
     	pb.setVisibility(View.VISIBLE);
     	
     	LayoutParams ls = new LayoutParams((int)(50 * metrics.density + 0.5f), (int)(50 * metrics.density + 0.5f));
     	
     	ls.addRule(RelativeLayout.CENTER_IN_PARENT);
     	
     	layout.addView(pb, ls);
     	
     	// A safety net: the spinner is hidden after 15000 ms even if the page never reports that
     	// it has finished loading.
     	TimerTask fondoWeb = new TimerTask() {
            @Override
            public void run() { 
                mHandler.post(new Runnable() {
                public void run() {
                	if (pb.getVisibility() == View.VISIBLE){
                		pb.setVisibility(View.INVISIBLE);
                	}
                }
            });
            }
        };             
        try{timer.cancel();}catch(Exception e){}
        timer = new Timer();
        timer.schedule(fondoWeb, 15000);
		
        mWebView.setWebViewClient(new WebViewClient() {
 	      
 	      @Override
 	      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
 	          view.stopLoading();
 	          view.setVisibility(View.INVISIBLE);
 	          ((Activity)contexto).finish();
 	      }

 	   	@Override
 	   	public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
 		    if (!loadingFinished) {
 		      redirect = true;
 		    }

 		    loadingFinished = false;
 		    // The single | ORs are non-short-circuit, but the outcome is the same: a URL that
 		    // contains any of these substrings is opened by an outside app and the activity
 		    // finishes. All other URLs load in place.
 		    if (urlNewString.contains("play.google")|urlNewString.contains("market")|urlNewString.contains("tel:")|urlNewString.contains("youtube")){
 		    	pb.setVisibility(View.INVISIBLE);
 		    	Uri uri = Uri.parse(urlNewString);
 				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
 				
 				try{contexto.startActivity(intent);}catch(Exception e){}
 	      
 				((Activity)contexto).finish();
 	        }else{
 	        	view.loadUrl(urlNewString);
 	        }
 		    return true;
 		  }

 		  @Override
 		  public void onPageStarted(WebView view, String url, Bitmap favicon) {
 		    loadingFinished = false;
 		    pb.setVisibility(View.VISIBLE);
 		  }

 		  @Override
 		  public void onPageFinished(WebView view, String url) {
 			// The order matters: the WebView is raised over the background image, then the close
 			// button is raised over the WebView, so the close button stays tappable.
 			mWebView.bringToFront();
 			mWebView.setVisibility(View.VISIBLE);
 			cerrar.bringToFront();
 			pb.setVisibility(View.INVISIBLE);
 			pb.bringToFront();
 			
 			if(!redirect){
 		      loadingFinished = true;
 		    }

 		    // The black background replaces the transparent one only after a load that was not a
 		    // redirect, so the "fondo" image remains visible behind intermediate redirect pages.
 		    if(!loadingFinished || redirect){
 		      redirect = false;
 		    }else{
 		    	mWebView.setBackgroundColor(Color.BLACK);
 		    }
 		  }

 		 });
        
        
        // A download link is not fetched in place; its URL is handed to an outside viewer and the
        // ad closes.
        mWebView.setDownloadListener(new DownloadListener() {
                            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                            	
                            	Intent intent = new Intent(Intent.ACTION_VIEW);
                            	intent.setData(Uri.parse(url));
                            	
                            	try{contexto.startActivity(intent);}catch(Exception e){}
                            	((Activity)contexto).finish();
         
                            }
                        });
        
        
        mWebView.setWebChromeClient(new WebChromeClient(){
  	      @Override public void onGeolocationPermissionsShowPrompt(String origin,
  		      GeolocationPermissions.Callback callback) {
  		         // Location is granted in web-landing mode, without being retained.
  		         callback.invoke(origin, true, false);
  		    }
              
              @Override
              public void onShowCustomView(View view, CustomViewCallback callback) {
                  super.onShowCustomView(view, callback);
                  
                  // When a page's HTML5 video goes full screen as a VideoView inside a
                  // FrameLayout, the video is moved into this layout in place of all other views.
                  // A fresh close button is added, and the ad finishes when playback ends or
                  // fails.
                  if (view instanceof FrameLayout) {
                      final FrameLayout frame = (FrameLayout) view;
                      if (frame.getFocusedChild() instanceof VideoView) {
                      
                    	  try{

                    		  video = (VideoView) frame.getFocusedChild();
                    		  frame.removeView(video);
                              layout.removeAllViews();
                              
                              layout.addView(video, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                              
                              crearBotonCerrar();
                              
                              video.setOnCompletionListener(new OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer mp) {
									finish();
								
								}
							});
                              
                              video.setOnErrorListener(new OnErrorListener() {
								
								@Override
								public boolean onError(MediaPlayer mp, int what, int extra) {
									finish();
									return false;
								}
							});                              
                          	
                          	video.start();
                          	
                    	  }catch(Exception e){}
                    	  
                      }                    
                  }
              }
              
          }); 
        
        // If the landing address itself targets an outside app, or contains the out-of-app marker
        // in any case, it is opened directly and never loaded in the WebView; a URI that cannot be
        // launched just finishes.
        if (direccionFinal.contains("play.google")|direccionFinal.contains("market")|direccionFinal.contains("tel:")|direccionFinal.contains("youtube")|direccionFinal.toLowerCase().contains("BrivoraOutApp".toLowerCase())){
	     	try{
	     		Uri uri = Uri.parse(direccionFinal);
		 		Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
	 				    	        
	 	        startActivity(intent);       
	 	        finish(); 
 	    	} catch (Exception e){
 	    		finish();
 	    		System.out.println("<Brivora> Url incorrect");
 	    	}
      }else{
     	 mWebView.setBackgroundColor(Color.TRANSPARENT);
     	 mWebView.loadUrl(direccionFinal);
      }
	}
	
	protected void crearBotonCerrar(){	
		
		// El margen del área de click del botón cerrar se expresa en el atributo: setPadding
		// (int)(17 * metrics.density + 0.5f) izquierda
		// (int)(5 * metrics.density + 0.5f) arriba
		// (int)(5 * metrics.density + 0.5f) derecha
		// (int)(17 * metrics.density + 0.5f) abajo
		
		int pixels = (int) (50 * metrics.density + 0.5f);
		
		// The close image comes from the "cerrar" extra. Each call builds a new ImageView and
		// reassigns cerrar, so the callers clear the layout before adding another button.
		String cerrarImg = getIntent().getStringExtra("cerrar");
		
		cerrar = new ImageView(contexto);
		cerrar.setId(CERRAR_ID);
		cerrar.setBackgroundColor(Color.TRANSPARENT);
		cerrar.setImageBitmap(setBase64Bitmap(cerrarImg));
		cerrar.setEnabled(true);
		cerrar.setVisibility(View.VISIBLE);
		cerrar.setPadding((int)(17 * metrics.density + 0.5f), (int)(5 * metrics.density + 0.5f), (int)(5 * metrics.density + 0.5f), (int)(17 * metrics.density + 0.5f));
		
		AlphaAnimation alpha = new AlphaAnimation(0.0f , 1.0f);
        // Fades the button in from fully transparent over 400 ms.
        alpha.setDuration(400); // Un valor más alto significa que tarda más en aparecer
        alpha.setStartOffset(0); 
        
        cerrar.setScaleType(ScaleType.FIT_XY);
        cerrar.setOnClickListener(this);
        
        cerrar.startAnimation(alpha);
        
        LayoutParams ls = new LayoutParams(pixels, pixels);
        
        // The button is anchored to the top-right corner; the margins below all evaluate to zero.
        ls.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ls.setMargins(0, (int) (0 * metrics.density), (int) (0 * metrics.density), 0);
        
        layout.addView(cerrar, ls);
	}
	
	/**
	 * Stops the web and video content, replaces every view with the background image, plays the
	 * exit animation chosen by tipoLanding, and finishes after tiempoFin: 800 ms by default, or
	 * 300 ms when tipoLanding is 1.
	 */
	private void onClickCerrar(){
		int tiempoFin = 800;
    	
    	cerrar.setVisibility(View.INVISIBLE);
    	// Either content object may be null in the current mode, so each stop call is wrapped on
    	// its own to let the other still run.
    	try{
    		mWebView.stopLoading();
    	}catch(Exception e){}
    	try{
    		this.video.pause();
    	}catch(Exception e){}
    	layout.removeAllViews();
    	
    	imagen.setImageBitmap(setBase64Bitmap(getIntent().getStringExtra("fondo")));
    	imagen.setScaleType(ScaleType.FIT_XY);
    	
        layout.addView(imagen, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        
        if (tipoLanding == 3){
    		BannerClass.desaparece(imagen, true);
    	}else if (tipoLanding == 1){
    		BannerClass.desaparece(imagen, false);
    		tiempoFin = 300;
    	}else if (tipoLanding == 2){
        	banner.flipOut(imagen, layout, TIEMPO_ANIMACION_WEB);	        	
        }else if (tipoLanding == 4){
        	imagen.setVisibility(View.INVISIBLE);	
        }else{
        	// Slides the background image up by one full parent height (toY -1.0), and
        	// setFillAfter keeps it off screen until finish runs.
        	TranslateAnimation translate2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f ,Animation.RELATIVE_TO_PARENT, 0.0f , Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f);
        	translate2.setDuration(TIEMPO_ANIMACION_WEB);
        	translate2.setFillAfter(true);
        	
        	imagen.setVisibility(View.VISIBLE);
        	imagen.startAnimation(translate2);  
        }
    	
    	TimerTask fondoWeb = new TimerTask() {
            @Override
            public void run() { 
                mHandler.post(new Runnable() {
                public void run() {
                	finish();
                }
            });
            }
        };             
        // Replaces any pending auto-close or spinner task, so only this delayed finish remains
        // scheduled.
        try{timer.cancel();}catch(Exception e){}
        timer = new Timer();
        timer.schedule(fondoWeb, tiempoFin);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == CERRAR_ID) {
			onClickCerrar();
		}else if (v.getId() == BANNER_ID){
			ping(direccionFinal);
			
			try{
				this.video.pause();
			}catch(Exception e){}
			
			try{
				timer.cancel();
        	}catch(Exception e){}
			
			layout.removeAllViews();
	    	
			// Detaches the listener so that the background image shown behind the landing page
			// cannot trigger a second banner click.
			imagen.setOnClickListener(null);
			
			// A fresh WebView is created here because image and video modes never built one in
			// onCreate.
			mWebView = creoWeb(this);
			
	        layout.addView(imagen, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			imagen.setImageBitmap(setBase64Bitmap(getIntent().getStringExtra("fondo")));
	    	imagen.setScaleType(ScaleType.FIT_XY);
	        
	        layout.addView(mWebView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	        
	        crearBotonCerrar();
	        
	        if (tipoLanding == 3){
	    		BannerClass.aparece(imagen, true);
	    	}else if (tipoLanding == 1){
	    		BannerClass.aparece(imagen, false);
	    	}else if (tipoLanding == 2){
	    		banner.flipIn(imagen, layout, TIEMPO_ANIMACION_WEB);	        	
	        }else if (tipoLanding == 4){	        	
	        	imagen.setVisibility(View.VISIBLE);
	        }else{
	        	// Slides the background image in from one parent height below (fromY 1.0) to its
	        	// resting place.
	        	TranslateAnimation translate2 = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f ,Animation.RELATIVE_TO_PARENT, 0.0f , Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
	        	translate2.setDuration(TIEMPO_ANIMACION_WEB);
	        	translate2.setFillAfter(true);
	        	
	        	imagen.setVisibility(View.VISIBLE);
	        	imagen.startAnimation(translate2); 
	        }
	        
	        cargoWeb();
		}		
	}
	
	/**
	 * Wires the playback lifecycle: preparation starts the video and hides the spinner, completion
	 * runs the normal close path on the main thread, and an error stops playback, shows a toast
	 * and finishes.
	 */
	private void creoVideo() throws Exception{
    	
		this.video = new VideoView(this);
    	
		this.video.setOnCompletionListener(new OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				mHandler.post(new Runnable() {
	                public void run() {			
	            
	                	onClickCerrar();	                	               	
					}
	            });								
			}

		});			
		
		this.video.setOnErrorListener(new OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				
				video.stopPlayback();
				
				Toast.makeText(contexto, "Error reproduciendo video", Toast.LENGTH_SHORT).show();
				
				finish();
				
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		
		this.video.setOnPreparedListener(new OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {				
				mHandler.post(new Runnable() {
	                public void run() {
	                	video.start();
	                	pb.setVisibility(View.INVISIBLE); 
	                }
	            });
			}
		});		
		
    }
    
    /**
     * Sends a fire-and-forget GET on an AsyncTask background thread. The body is opened and closed
     * without being read, every exception is ignored, and null or empty addresses are skipped. The
     * connection timeout is 10 seconds.
     */
    private void ping(String surl){
    	class BackProcess2 extends AsyncTask<String, Void, Void>{
    		    
        	String SURL;
        	BackProcess2(String s){
        		SURL = s;
        	}
        	
        	@Override
            protected Void doInBackground(String... params){
        		
        		if (SURL != null && !SURL.equals("") ){
        			URL url;
                	HttpURLConnection connectionrm = null;
                	InputStream inBrm = null;
    			
        			try{ 
        				url = new URL(SURL); 
        				connectionrm = (HttpURLConnection)url.openConnection(); 
        				connectionrm.setRequestMethod("GET");
        				connectionrm.setConnectTimeout(10000);
        				connectionrm.connect();
        				inBrm = connectionrm.getInputStream();			    	
        			} catch(Exception e) {	
        			} finally {
        				// Closes the stream before disconnect so the connection's resources are
        				// released even when getInputStream failed partway.
        				try{
        					if (inBrm != null){ inBrm.close();}
        				}catch (IOException e){}
        				if (connectionrm != null){
        					connectionrm.disconnect();
    				}
        			}
        			
        		}
        		return null;
        	}
        }
        
        BackProcess2 hilo2 = new BackProcess2(surl);
        hilo2.execute();  
    }
    
    public class WebAppInterface {
        Context mContext;
        WebAppInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public void activate(String event) {
        	if (showDebugLogs){showLog("Evento activado-> " + event);}
        	if (event.equalsIgnoreCase("stateChange")) {
        		mHandler.post(new Runnable() {
        			public void run() {
        				
        			}
        		});
        		
        	}
        }
        @JavascriptInterface
        public void deactivate(String event) {
        	// showLog checks showDebugLogs itself, so this unguarded call still prints only in
        	// debug mode.
        	showLog("Evento desactivado-> " + event);
        	if (event.equalsIgnoreCase("stateChange")) {
        		mHandler.post(new Runnable() {
        			public void run() {
        				
        			}
        		});
        		
			} else if (event.equalsIgnoreCase("orientationChange")) {
				
			} else if (event.equalsIgnoreCase("keyboardChange")) {
				
			} else if (event.equalsIgnoreCase("networkChange")) {
				
			}
        }
		@JavascriptInterface
		public void makeCall(String phoneNumber) {
			try {
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel: " + phoneNumber));
				((Activity) contexto).startActivity(callIntent);
				
				if (showDebugLogs){showLog("Call tlf: " + phoneNumber);}
			} catch (Exception e) {
				try {
					Uri uri = Uri.parse("tel: " + phoneNumber);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);

					contexto.startActivity(intent);
					if (showDebugLogs){showLog("Call tlf: " + phoneNumber);}
				} catch (Exception f) {					
					showLog("Call tlf: " + phoneNumber + " failed");					
				}
			}
		}
        @JavascriptInterface
        public void sendSMS(String recipient, String body) {
            try {
                // The sms: URI selects the recipient, and the sms_body extra fills in the message
                // for the user to send.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + recipient));
                intent.putExtra("sms_body", body);
                contexto.startActivity(intent);
                
                if (showDebugLogs){showLog("Send sms to: " + recipient);}
            } catch (Exception e) {
                showLog("Send sms to: " + recipient + " failed");
            }
        }
        @JavascriptInterface
        public void sendMail(String recipient, String subject, String body){
        	try {
        		Intent i = new Intent(Intent.ACTION_SEND);
        		// The message/rfc822 type narrows the chooser to apps that handle email.
        		i.setType("message/rfc822");
        		i.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        		i.putExtra(Intent.EXTRA_SUBJECT, subject);
        		i.putExtra(Intent.EXTRA_TEXT, body);
        		contexto.startActivity(i);
        		if (showDebugLogs){showLog("Send mail to : " + subject);}
        		
        	}catch(Exception e){
        		if (showDebugLogs){showLog("Fail sending mail to : " + subject);}
        	}
        }
        @JavascriptInterface
        public void showToast(final String toast) {
        	mHandler.post(new Runnable() {
        		public void run() {
         			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        		}
        	});
        }
        @JavascriptInterface
		public void playVideo(String url) {
			if (showDebugLogs){showLog("Play video: " + url);}
			if (url.toLowerCase().contains("youtube")){
				Uri uri = Uri.parse(url);
 				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
 				
 				contexto.startActivity(intent);
			}else{			
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "video/*");
		
				contexto.startActivity(intent);
			}
		}
        @JavascriptInterface
		public void playAudio(String url) {
			if (showDebugLogs){showLog("Play audio: " + url);}
		}
        @JavascriptInterface
        public void createEvent(final String msecs, final String title, final String body){
			
			mHandler.post(new Runnable() {
				public void run() {
					try{
						if (showDebugLogs){showLog("createEvent: msecs=" + msecs + " title=" + title + " body=" + body);}
												
						Calendar cal = Calendar.getInstance();
						
						Intent intent = new Intent(Intent.ACTION_EDIT);
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra("beginTime", cal.getTimeInMillis());
						intent.putExtra("allDay", false);
						intent.putExtra("rrule", "FREQ=DAILY");
						intent.putExtra("endTime", Long.parseLong(msecs));
						intent.putExtra("title", title.toUpperCase() + "\n" + body);
						
						contexto.startActivity(intent);
					}catch (Exception e) {}
				}
			});
		}
        @JavascriptInterface
		public void useCustomClose() {
			if (showDebugLogs){
				cerrar.setImageBitmap(null);
				showLog("The ad want to show custom close buttom");
			}
        }
        @JavascriptInterface
        public void open(final String url) {

        	mHandler.post(new Runnable() {
				public void run() {
		        	try{
		        		if (showDebugLogs){showLog("Open: " + url);}
		        	
		        		ping(direccionFinal);
		        		
		        		direccionFinal = url;
		        		
		        		layout.setVisibility(View.INVISIBLE);
		        		mWebView.stopLoading();
		            	
		            	try{
		            		
		        			Intent intent = new Intent(contexto, BrivoraActivity.class);
		            		
		            		intent.putExtra("tipo", "web");
		            		intent.putExtra("cerrar", getIntent().getStringExtra("cerrar"));
		            		intent.putExtra("fondo", getIntent().getStringExtra("fondo"));
		            		intent.putExtra("direccion", url);
		            		
		            		contexto.startActivity(intent);
		            		
		            		finish();
		            			
	            		} catch (Exception i) {
	            			finish();
	            		}
		        	}catch (Exception e) {
		        		finish();
		        	}
				}
			});
        	
           
        }
        @JavascriptInterface
        public void close() {
        	
        	mHandler.post(new Runnable() {
				public void run() {
		        	try{
		        		if (showDebugLogs){showLog("close");}
		        		
		        		finish();
		        		
	        		} catch (Exception e) {
	        		}
				}
			});
        }
        @JavascriptInterface
        public void hide() {
        	mHandler.post(new Runnable() {
				public void run() {
					setAdState("hidden");
            	}
			});
            
        }
        @JavascriptInterface
        public void show() {
        	mHandler.post(new Runnable() {
				public void run() {
		        	try{
		        		
		        		if (layout.getVisibility() == View.INVISIBLE){

		        			layout.setVisibility(View.VISIBLE);
		        			setAdState("default");
		        		}
		        		if (showDebugLogs){showLog("show");}
	        		
	            	} catch (Exception e) {
	            		
	            	}
				}
			});
        }
        @JavascriptInterface
        public void expand(final String width, final String height, final String url) {
        	mHandler.post(new Runnable() {
				public void run() {
		        	setAdState("expanded");
		            
				}
			});
        }
        @JavascriptInterface
        public void showLog(String msg){
	       	try{
	       		Calendar c = Calendar.getInstance(); 
	    	    int segundos = c.get(Calendar.SECOND);
	    	    int minutos = c.get(Calendar.MINUTE);
	    	    int horas = c.get(Calendar.HOUR);
	        	String text = "Brivora Ad: (" + (horas < 10?"0" + horas:horas) + ":" + (minutos < 10?"0" + minutos:minutos) + ":" + (segundos < 10?"0" + segundos:segundos) + ") -> " + msg;
	        	if (showDebugLogs){System.out.println(text);}
	    	}catch (Exception e) {}
        }
    }
    
    /**
     * Gives the page its initial ORMMA properties (network, orientation, placement type and screen
     * size) before ready() signals that the container is ready.
     */
    private void initAd(){
    	setNetWorkState(getNetworkState());
    	setOrientation();
    	setPlacementType("interstitial");
    	setScreenSize();
    }
    
    /**
     * show() only queues its work on mHandler, so the signalReady script is injected before show's
     * visibility and state change run.
     */
    private void ready(){
    	webAppInterface.show();
    	injectJavaScript("ormma.signalReady();");
    }
    
    /**
     * String values are wrapped in single quotes; a quote character inside network would end the
     * JavaScript literal early.
     */
    protected void setNetWorkState(final String network){
    	injectJavaScript("ormmaview.fireChangeEvent({ network:'" + network + "' });");
   	}
	
    protected void setPlacementType(final String placementType){
    	injectJavaScript("ormmaview.fireChangeEvent({ placementType:'" + placementType + "' });");
	}
    
    protected void setDefaultPosition(final int x, final int y, final int width, final int height){
    	injectJavaScript("ormmaview.fireChangeEvent({ defaultPosition: { x:"+ x + ", y:" + y + ", width:" + width + ", height:" + height + " } });");
	}
    
    /**
     * For example, a 1080 by 1920 display injects "ormmaview.fireChangeEvent({ screenSize: {
     * width:1080, height:1920 } });".
     */
    protected void setScreenSize(){
    	int width = metrics.widthPixels;
    	int height = metrics.heightPixels;
    	
    	injectJavaScript("ormmaview.fireChangeEvent({ screenSize: { width:"+ width + ", height:" + height + " } });");
    	
    }
	
    protected void setAdMaxSize(final int width, final int height){
    	injectJavaScript("ormmaview.fireChangeEvent({ maxSize: { width:"+ width + ", height:" + height + " } });");    	
	}
	
    /**
     * The arguments arrive in lon, lat order but are written lat first inside the event object.
     */
    protected void setLocation(final int lon, final int lat){
    	injectJavaScript("ormmaview.fireChangeEvent({ location: { lat:"+ lat + ", lon:" + lon + " } });");
    	
	}
	
    protected void setAdSize(final int width, final int height){
    	injectJavaScript("ormmaview.fireChangeEvent({ size: { width:"+ width + ", height:" + height + " } });");
    	
	}
	
    protected void setAdState(final String state){
    	injectJavaScript("ormmaview.fireChangeEvent({ state: '" + state + "' });");
    	
	}
	
    protected void setKeyboardState(final boolean keyboardstate ){
    	injectJavaScript("ormmaview.fireChangeEvent({ keyboardState:  " + keyboardstate + " });");
    	
	}
	
    protected void setOrientation(){
    	injectJavaScript("ormmaview.fireChangeEvent({ orientation:  " + getOrientation() + " });");
    	
	}
	
	/**
	 * Returns whatever string the network-info helper reports, and initAd passes it to the page
	 * unchanged.
	 */
	private String getNetworkState() {
		return new NetworkInfoBrivora(this).getNetworkState();
	}
	
	/**
	 * Loading a javascript: URL runs the script in the current page of mWebView. The call must be
	 * made on the main thread, and a null script is skipped.
	 */
	public void injectJavaScript(String script) {
		if (script != null) {
			mWebView.loadUrl("javascript:" + script);
		}
	}
	
	/**
	 * Converts the display's rotation constant to degrees, for example ROTATION_90 becomes 90, and
	 * returns -1 for any other value. This is the screen's rotation, not the device's physical
	 * orientation.
	 */
	public int getOrientation() {
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int orientation = display.getOrientation();
		int ret = -1;
		switch (orientation) {
		case Surface.ROTATION_0:
			ret = 0;
			break;
		case Surface.ROTATION_90:
			ret = 90;
			break;
		case Surface.ROTATION_180:
			ret = 180;
			break;
		case Surface.ROTATION_270:
			ret = 270;
			break;
		}
		return ret;
	}
}
