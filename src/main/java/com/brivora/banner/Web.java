/*
 * Shows a full-screen web page as an overlay inside a given RelativeLayout. cargaPagina pauses the
 * banner refresh, builds a fresh WebView, adds a background image under it, slides the background
 * in and adds a close button, then posts cargoWeb through the Handler once the slide-in ends.
 * cargoWeb adds a spinner, wires the WebView clients and either loads the address or hands store,
 * phone and video links to an outside activity. Closing, by the button or cerrarWeb, restores the
 * refresh, slides the background out and removes the views after the animation. All delayed steps
 * share one Timer field, and each new schedule cancels it first, so only the latest delayed task
 * can run.
 */
package com.brivora.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

public class Web implements View.OnClickListener{
    
    
    // Variables propias
    protected boolean error=false;
    protected  boolean primeraVez=true;
    /**
     * loadingFinished and redirect are written only by the WebViewClient callbacks in cargoWeb to
     * tell a finished page from a redirect.
     */
    protected  boolean loadingFinished = false;
    protected  boolean redirect = false;
    /**
     * Id given to the close button; onClick matches a click against it.
     */
    protected  final int cerrarID=1;
    /**
     * Milliseconds for the slide animations; also the delay before the page load and, with margins
     * added, before the close-button timers.
     */
    protected  final int TIEMPO_ANIMACION_WEB=1000;
    private  ImageView cerrar,fondo;  
    /**
     * Both hold Base64-encoded images, decoded by setBase64Bitmap.
     */
    protected  String cerrarImg,corporativeImg; 
    // Variables de contexto
    private RelativeLayout layout;
    /**
     * Timer tasks run on the Timer's own thread, so each posts its view work through this Handler,
     * which must belong to the thread that owns the layout.
     */
    private Handler mHandler;
    private String direccionFinal;
    private Context ctxPadre;
    protected  DisplayMetrics metrics;
    protected  BannerClass banner;
    private ProgressBar pb;
    /**
     * Shared by every delayed step and replaced on each schedule.
     */
    private Timer timer;
    private  WebView mWebView;        
    /**
     * 
     * @param contextoPadre Es el context del padre
     * @param _banner Clase main del banner.
     * @param rl Es el RelativeLayout donde se montara el contenido
     * @param h El Handler del contexto principal
     * @param _direccion La direccion para cargar.
     * @param _cerrar La imagen de cerrar
     * @param _corporative Es la imagen corporativa
     */    
    public Web(Context contextoPadre, BannerClass _banner, RelativeLayout rl, Handler h, String _direccion, String _cerrar, String _corporative) {
        ctxPadre  = contextoPadre;
        mHandler     = h;
        direccionFinal = _direccion;
        layout = rl;
        metrics    = contextoPadre.getResources().getDisplayMetrics(); 
        banner     = _banner;
        cerrarImg  = _cerrar;
        corporativeImg = _corporative;        
        // Created here so mWebView is never null when cargaPagina first destroys it.
        mWebView = creoWeb(contextoPadre); //Cargo la pantalla de Web...
       }

    /**
     * Cargo la pagina web
     * @throws Exception
     */
   protected void cargaPagina() throws Exception { 
       // Elimino el refresco
        banner.eliminarRefresco();
        // A fresh WebView on every load, so no history or client from an earlier overlay carries
        // over; it must exist before elevoWeb adds it to the layout. The one it replaces is
        // destroyed.
        try{mWebView.destroy();}catch(Exception e){}
        mWebView = creoWeb(ctxPadre);        
        elevoWeb();                
        crearBotonCerrar();       
        // Set after crearBotonCerrar, which is where cerrar is created.
        cerrar.setOnClickListener(this);
        // Delays the load by TIEMPO_ANIMACION_WEB so it starts once the background has slid in.
        TimerTask cargarWeb = new TimerTask() {
        
      @Override
      public void run() {
            mHandler.post(new Runnable() {         
          @Override
          public void run() {
              cargoWeb();              
          }
      });
      }
    };
    // Dropping the old timer also drops any task still pending on it; the catch covers the first
    // call, when timer is still null.
    try{timer.cancel();}catch(Exception e){}
    timer = new Timer();  
    timer.schedule(cargarWeb, TIEMPO_ANIMACION_WEB);
  }
   /**
    * Cargo la web por fin
    */
   protected void cargoWeb(){
        // Hay que cargar la ProgressBar mientras cargo la web
       pb = new ProgressBar(ctxPadre);
       pb.setVisibility(View.VISIBLE);
       // A 50 dp square rounded to pixels; at density 2.0 this is (int)(100.5) = 100 px.
       RelativeLayout.LayoutParams  ls    = new RelativeLayout.LayoutParams((int)(metrics.density*50.0f+0.5f),(int)(metrics.density*50.0f+0.5f));
       ls.addRule(RelativeLayout.CENTER_IN_PARENT);
       layout.addView(pb,ls);
       // Hides the spinner 15 seconds later if it is still showing, so it cannot stay up when no
       // page-finished callback arrives.
       TimerTask fondoWeb = new TimerTask() {
           
      @Override
      public void run() {
            mHandler.post(new Runnable() {         
          @Override
          public void run() {
              if(pb.getVisibility() == View.VISIBLE){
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

            // Stops and hides only the WebView; the background image and close button stay in
            // place.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.stopLoading();
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                     // shouldOverrideUrlLoading always returns true, so every navigation is
                     // handled here: matching links go to an outside app and all others are
                     // reloaded into this same WebView.
                     redirect = true;
                     if (!loadingFinished) {
                         redirect = true;
                     }
                     loadingFinished = false;
                     if(urlNewString.contains("play.google") | urlNewString.contains("market") | urlNewString.contains("tel:") | urlNewString.contains("youtube")){
                    	// The overlay views are removed before the ACTION_VIEW intent fires; a
                    	// failure to start an activity, such as no app handling the link, is
                    	// ignored.
                    	layout.removeView(mWebView);
		                layout.removeView(cerrar);
		                layout.removeView(fondo);
		                pb.setVisibility(View.INVISIBLE);
		                Uri uri = Uri.parse(urlNewString);
		                Intent intent = new Intent(Intent.ACTION_VIEW, uri);	                
		                try{ctxPadre.startActivity(intent);}catch(Exception e){}
                     }else{
                    	 	view.loadUrl(urlNewString);
                     }	                    
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Each new page, including ones loaded by the override above, marks a redirect and
                // brings the spinner back.
                redirect = true;
                loadingFinished = false;
                if(pb.getVisibility() == View.INVISIBLE){
                	pb.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A normal load runs onPageStarted (redirect = true) and then this method, which
                // sees redirect true, leaves loadingFinished false and resets redirect to false;
                // the spinner is hidden either way.
                pb.setVisibility(View.INVISIBLE);
                if (!redirect) {
                    loadingFinished = true;
                }

                if (loadingFinished && !redirect) {
                   pb.setVisibility(View.INVISIBLE);    

                } else {
                    redirect = false;
                }
            }
        });
        // Downloads are not handled in the WebView; the URL is passed to an outside viewer, and
        // failures are ignored.
        mWebView.setDownloadListener(new DownloadListener() {
        @Override
        public void onDownloadStart(String url, String userAgent,String contentDisposition, String mimetype,long contentLength) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            try{ctxPadre.startActivity(intent);}catch(Exception e){}
        }
        }); 
	mWebView.setWebChromeClient(new WebChromeClient(){	    
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
		//Nothing to do
            }
            
        });
        // Ahora cargo la web...
        if(direccionFinal.contains("play.google") | direccionFinal.contains("market") | direccionFinal.contains("tel:") | direccionFinal.contains("youtube")){
        	// The same substring test as in the override is applied to the starting address; on a
        	// match the WebView is never loaded and stays empty over the background.
        	Uri uri = Uri.parse(direccionFinal);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);	                
            try{ctxPadre.startActivity(intent);}catch(Exception e){}
        }else{
        	mWebView.loadUrl(direccionFinal);
                // Set after loadUrl, so the page area turns black while it loads.
                mWebView.setBackgroundColor(Color.BLACK);
        }
        
   }
    /**
     * Elevo la web a la pantalla
     * @throws Exception
     */
    protected  void elevoWeb() throws Exception{
        // Base64.decode throws IllegalArgumentException on malformed input, which reaches the
        // caller of cargaPagina.
        fondo   = new ImageView(ctxPadre);
        fondo.setImageBitmap(setBase64Bitmap(corporativeImg));
        fondo.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams la      = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        la.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(fondo,la);
        // The background and the WebView share one set of params and both fill the parent.
        layout.addView(mWebView,la);
        fondo.bringToFront();
        // This order puts the WebView above the background, and the transparent WebView background
        // lets the image show until the page draws.
        mWebView.bringToFront();
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Starts density × heightPixels + 0.5 px below its place; at density 2.0 and 1920 px that
        // is 3840.5 px, fully off screen. Only the background is animated, and setFillAfter keeps
        // it at the end position.
        TranslateAnimation translate2 = new TranslateAnimation(0, 0, metrics.density*metrics.heightPixels+0.5f, 0);
        translate2.setDuration(TIEMPO_ANIMACION_WEB);
        translate2.setFillAfter(true);
        fondo.setVisibility(View.VISIBLE);
        fondo.startAnimation(translate2);
   }
    
    
   /**
    *  Deshago la web.
    *  @throws Exception
    */
    protected  void desciendoWeb() throws Exception{
    // Ahora elimino la web...
        TranslateAnimation translate = new TranslateAnimation(0, 0,0, metrics.density*metrics.heightPixels-getHeightNotificacion()+0.5f);
        // Moves down by density × heightPixels minus the notification height; at density 2.0, 1920
        // px and a 1800 px layout: 3840 − 120 + 0.5 = 3720.5 px.
        translate.setDuration(TIEMPO_ANIMACION_WEB);
        translate.setFillAfter(true);    
        translate.reset();
        translate.setStartOffset(0);
        // The WebView is hidden at once rather than animated with the background.
        if (mWebView!=null) mWebView.setVisibility(View.INVISIBLE);
        if (fondo!=null) {
        	fondo.setBackgroundColor(Color.TRANSPARENT);
	        fondo.clearAnimation();
	        fondo.startAnimation(translate);
        }
    }
   
    /**
     * Cargo una imagen desde una cadena Base64 en un objeto Bitmap
     * @param imagen Cadena Base64 de la imagen
     * @return Bitmap de la imagen
     */
   protected Bitmap setBase64Bitmap(String imagen){
        byte[] decodedString = Base64.decode(imagen, Base64.DEFAULT);
        // BitmapFactory returns null when the bytes are not a decodable image, leaving the
        // ImageView empty.
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }
   
   /**
    * Si se pincho en cerrar entonces...
    * @throws Exception
    */
   protected  void onClickCerrar() throws Exception{        
        mWebView.stopLoading();
        // Counterpart of eliminarRefresco in cargaPagina, so the banner refresh resumes as soon as
        // the close starts.
        banner.insertarRefresco();        
        try{layout.removeView(pb);}catch(Exception e){} //Elimino el ProgressBar
        cerrar.clearAnimation();
        layout.removeView(cerrar);
        cerrar = null;
        desciendoWeb();
        // Removes the views on the Handler's thread 50 ms after the slide-out ends, once the
        // animation has had time to finish.
        TimerTask task = new TimerTask () {
        @Override
          public void run () {
                  mHandler.post(new Runnable() {
                  @Override
                  public void run() {
                      try {
                        mWebView.stopLoading();
                        layout.removeView(mWebView);
                        layout.removeView(fondo);
                        layout.removeView(pb);
                        layout.removeView(cerrar);
                      }catch (Exception e){}
                  }
                });
          }
        };
        // Called without a guard, so closing before cargaPagina has run throws
        // NullPointerException, which onClick and cerrarWeb swallow.
        timer.cancel();
        timer = new Timer();
        timer.schedule(task, TIEMPO_ANIMACION_WEB+50); 
   }
   
   /**
    *  Hay que crear el boton de cerrar.
    */
   protected   void crearBotonCerrar() {
        // A 25 dp square; at density 3.0 this is (int)(75.5) = 75 px.
        final int sizeX = (int) (metrics.density * 25.0f + 0.5f);
        cerrar = new ImageView(ctxPadre);
        cerrar.setId(cerrarID);
        cerrar.setBackgroundColor(Color.TRANSPARENT);
        cerrar.setImageBitmap(setBase64Bitmap(cerrarImg));
        cerrar.setEnabled(true);
        cerrar.setVisibility(View.VISIBLE);
        cerrar.setPadding(0, 0, 0, 0);
        cerrar.setScaleType(ImageView.ScaleType.FIT_XY);
        // The button is made clickable 1200 ms after creation.
        TimerTask click = new TimerTask() {     
          @Override
          public void run() {
               mHandler.post(new Runnable() {
                 @Override
                 public void run() {                   
                     cerrar.setClickable(true);
                 }
              });
            }
        };
        // Stops the timer left by the previous close.
        try{timer.cancel();}catch(Exception e){}
        timer = new Timer();  
        timer.schedule(click, TIEMPO_ANIMACION_WEB+200);
        // A 400 ms fade-in that waits TIEMPO_ANIMACION_WEB, so the button appears only when the
        // slide-in has ended.
        AlphaAnimation alpha = new AlphaAnimation(0.0f , 1.0f );
        alpha.setDuration(400);
        alpha.setStartOffset(TIEMPO_ANIMACION_WEB);
        cerrar.clearAnimation();
        cerrar.startAnimation(alpha);                   
        RelativeLayout.LayoutParams ls    = new RelativeLayout.LayoutParams(sizeX,sizeX);
        ls.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // 5 dp top and right margins, truncated to pixels rather than rounded.
        ls.setMargins(0, (int) (metrics.density * 5.0f), (int) (metrics.density * 5.0f), 0);
        layout.addView(cerrar,ls);
    }
  
  /**
   * Creo el objeto WebView para traer la web...
   * @param ctx Es el contexto para montar el objeto WebView
   * @return WebView montado
   */
  protected WebView creoWeb(Context ctx){
        // JavaScript is on and geolocation off; wide viewport with overview mode makes the page
        // fit the screen width, and scroll bars are hidden.
        WebView web = new WebView(ctx);
        web.getSettings().setGeolocationEnabled(false);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setLoadWithOverviewMode(true);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setBuiltInZoomControls(true);
        web.setVerticalScrollBarEnabled(false);
        web.setHorizontalScrollBarEnabled(false);
        web.setEnabled(true);
        return web;
  }  
  
  /**
  *
  * @return La altura de la barra de notificacion
  */
 protected  int getHeightNotificacion(){
    // Equals the status bar height only when the layout fills the rest of the screen; before
    // layout its height is 0 and the full screen height is returned.
    return metrics.heightPixels - layout.getHeight();
    }


 /**
    * Proceso onClick para
    * cerrarlo.
    * @param v El objeto que lo generó
    */
   @Override
   public void onClick(View v) {
           try{        
       // Only the close button is handled; any exception while closing is discarded.
       switch(v.getId()){
               case cerrarID:
                       onClickCerrar(); 
           break;
       } 
           }catch (Exception e){}
   }
   /**
    *  Cierro la vista aunque no se haya pulsado
    *  en el boton cerrar.
    */
   public void cerrarWeb(){
        try{
    	 // Runs the same animated close as the button, for callers outside the overlay.
    	 onClickCerrar();
        }catch(Exception e){}
   }
   /**
    * Limpio las instancias y objetos
    */
   public void limpio(){
        // Removes the views at once, with no animation and no refresh restored; one try covers
        // every step, so the first exception skips the removals after it.
        try{
            mWebView.stopLoading();
        	layout.removeView(mWebView);
        	layout.removeView(fondo);
        	layout.removeView(pb);
        	layout.removeView(cerrar);
        }catch(Exception e){}
   }
}
