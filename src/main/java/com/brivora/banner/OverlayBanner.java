/*
 * Shows an HTML image as a small box over a RelativeLayout and moves it around the screen until it
 * leaves the screen or is tapped. actualizarBanner loads the main page and four side pages into
 * WebViews; when the main page reports finished, iniciarAnimaciones sizes and places the box,
 * stacks a transparent tap layer over the page, and hands the box to didReceivedAd. Once the box
 * is attached, didAddView starts the mode set by setAnimacion: a Timer posts a move to mHandler
 * every T_INT ms, and the move shifts the box PIX pixels by rewriting its margins. A time or
 * bounce limit sets salir, after which edges no longer turn the box, so it drifts off and fin
 * calls limpio to tear everything down.
 */
package com.brivora.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for the ImageView that iniciarAnimaciones lays over the page.
 */
public class OverlayBanner extends BannerClass implements View.OnClickListener {

	/**
	 * Box size in density-independent units; placement and every move tick multiply it by
	 * metrics.density, so 100 becomes 200 px at density 2.
	 */
	private int HEIGHT = 100;
	private int WIDTH = 100;
	
	/**
	 * Starting left and top margins in the same units, scaled by density when iniciarAnimaciones
	 * places the box.
	 */
	private int posInicialX = 0;
	private int posInicialY = 0;
	
	public static final int ANIMACION_SPACE_INVADERS = 0;
	public static final int ANIMACION_REBOTE = 1;
	public static final int ANIMACION_BORDEA_PANTALLA = 2;
	/**
	 * Read by didAddView: 0 selects spaceInvaders, 1 rebota, and any other value bordeaPantalla.
	 */
	private int animacion = 0;
	
	/**
	 * Only ever set to true; while it is true every edge check fails, so the box keeps its last
	 * direction until the out-of-bounds test calls fin.
	 */
	private boolean salir = false;
	public OverlayBanner(Context contextoPadre, Handler mHandler, RelativeLayout layout) {
		super(contextoPadre, mHandler, layout);
	}
	/**
	 * Counts turns at edges; reaching MAX_BOTES sets salir.
	 */
	private int numeroBotes  = 0;
	/**
	 * In rebota, 0 moves down and 1 moves up; dirH there is 0 for right and 1 for left, while the
	 * other two modes use dirH as the current leg, 0 to 3.
	 */
	private int dirV = 0;
	private int dirH = 0;
	
	private static final int IMAGEN_CHOQUE_IZQUIERDA = 0;
	private static final int IMAGEN_CHOQUE_DERECHA = 1;
	private static final int IMAGEN_CHOQUE_ABAJO = 2;
	private static final int IMAGEN_CHOQUE_ARRIBA = 3;
	private static final int IMAGEN_NORMAL = 4;
	/**
	 * Side page sources from setImagenesColision; an empty string makes cargaImagen fall back to
	 * StringImagen.
	 */
	private String sUp = "";
	private String sDown = "";
	private String sLeft = "";
	private String sRight = "";
	private WebView iDown;
	private WebView iLeft;
	private WebView iUp;
	private WebView iRight;
	
	/**
	 * The WebView now at index 0 of the box, so cambiaImagen knows which one to remove.
	 */
	private WebView imagenActual;
	/**
	 * Shows the collision image of the side that was hit for TIEMPO_CHOQUE ms, then the normal
	 * image again.
	 */
	private void cambiaImagen(int imagen){
		// Any value other than the four collision constants, IMAGEN_NORMAL included, picks the
		// main page.
		WebView nueva = ivWeb;
		if (imagen == IMAGEN_CHOQUE_IZQUIERDA) nueva = iLeft;
		else if (imagen == IMAGEN_CHOQUE_DERECHA) nueva = iRight;
		else if (imagen == IMAGEN_CHOQUE_ABAJO) nueva = iDown;
		else if (imagen == IMAGEN_CHOQUE_ARRIBA) nueva = iUp;
		viewDevuelta.removeView(imagenActual);
		// Index 0 keeps the image below im, which takes the taps.
		viewDevuelta.addView(nueva, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		imagenActual = nueva;
		// The normal image schedules no restore, so each collision leads to exactly one swap back.
		if (imagen != IMAGEN_NORMAL) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					cambiaImagen(IMAGEN_NORMAL);
				}
			}, TIEMPO_CHOQUE);
		}
	}
	/**
	 * MAX_TIEMPO is in ms, T_INT is the tick period in ms, MAX_BOTES counts turns, TIEMPO_CHOQUE
	 * is how long a collision image stays, and PIX is raw pixels per tick; 2 px every 20 ms is 100
	 * px per second.
	 */
	private long MAX_TIEMPO = 30000;
	private int T_INT = 20;
	private int MAX_BOTES = 30;
	private int TIEMPO_CHOQUE = 300;
	private int PIX = 2;
	/**
	 * setImagenesColision must come first for custom side images to apply. Only ivWeb gets a
	 * client that counts loads, so the side pages can still be loading when motion starts.
	 */
	public void actualizarBanner() {
		loadImageWebView(StringImagen);
		iRight = cargaImagen(sRight);
		iLeft = cargaImagen(sLeft);
		iUp = cargaImagen(sUp);
		iDown = cargaImagen(sDown);
	}
	
	private WebView cargaImagen(String s){
		WebView iw = creoWeb(ctxPadre);
		iw.setHorizontalScrollBarEnabled(false);
		iw.setVerticalScrollBarEnabled(false);
		iw.loadData(getImagenWeb(s.equals("")? StringImagen:s),"text/html",null);
		iw.setBackgroundColor(Color.TRANSPARENT);
		return iw;
	}
	
	
	/**
	 * webCargadas counts finished main-page loads; numeroWebs is 1 when the main image string is
	 * non-empty and 0 otherwise.
	 */
	private int webCargadas = 0;
	private int numeroWebs = 0;
	
	private void loadImageWebView(String s){
		ivWeb = new WebView(ctxPadre);
		ivWeb.setWebViewClient(new WebViewClient(){
			// redirect marks a navigation begun while a page was still loading, so the finish of
			// the replaced page is not counted.
			boolean redirect = false;
	 	    boolean loadingFinished = true;

	 	   @Override
	 	   public boolean shouldOverrideUrlLoading(WebView view, String urlNewString){

	 	     if (!loadingFinished) {  redirect = true; }

	 	     // Loads every link in this same view and returns true, marking the URL as handled
	 	     // here.
	 	     view.loadUrl(urlNewString);
	 	     return true; 
	 	   }

	 	   @Override
	 	   public void onPageStarted(WebView view,String url, Bitmap favicon) {
	 	     loadingFinished = false;
	 	   }
	 	   
	 	  @Override
          public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	  // Setting error keeps a later onPageFinished from starting the box.
        	  view.stopLoading();
        	  error = true;
        	  bn.didReceivefail();
          }
	 	   	
              @Override
              public void onPageFinished(WebView view, String url) {
                     try{
		 	          // Example: a finish with no pending redirect counts one load; a finish while
		 	          // redirect is set only clears the flag, so the next finish is the one
		 	          // counted.
		 	          if(!redirect){ loadingFinished = true; }
		 	          if(loadingFinished && !redirect && !error){indicarWebCargada();}else{ redirect = false;}
                     }catch(Exception e){
                    	 error = true;
                   	  	 bn.didReceivefail();
                     }
	 	   }
	 	   });
		ivWeb.setHorizontalScrollBarEnabled(false);
		ivWeb.setVerticalScrollBarEnabled(false);
		
		if(!s.equals("")){
			ivWeb.loadData(getImagenWeb(s),"text/html",null);
			numeroWebs += 1;
		}
		ivWeb.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * With numeroWebs at 1, the first counted finish places the box.
	 */
	private void indicarWebCargada(){
		System.out.println("-- otra mas --");
		webCargadas += 1;
		if(webCargadas >= numeroWebs)
			iniciarAnimaciones();
	}
	
	private void iniciarAnimaciones(){
       // Example: WIDTH 100 at density 1.5 gives a 150 px wide box.
       RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(WIDTH*metrics.density),(int)(HEIGHT*metrics.density));                           

       params.setMargins((int)(posInicialX*metrics.density),(int)(posInicialY*metrics.density), 0, 0);

       viewDevuelta.setLayoutParams(params);
	    // The page fills the box. This view must be added before im so that im sits on top.
	    viewDevuelta.addView(ivWeb,RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
	    imagenActual = ivWeb;
			im = new ImageView(ctxPadre);
			im.setId(bBanner);
			im.setOnClickListener(this);
			viewDevuelta.addView(im,RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);

		bn.didReceivedAd(viewDevuelta);
		}
	
	/**
	 * Takes effect at the next didAddView; values other than 0 and 1 select the border path.
	 */
	public void setAnimacion(int i){
		animacion = i;
	}

	/**
	 * Negative values are ignored; 0 sets salir on the second tick, since 1 * 20 > 0.
	 */
	public void setTiempoSalida(int s){
		if(s>=0)
			MAX_TIEMPO = s;
	}
	/**
	 * Must come before actualizarBanner; an empty string keeps the main image for that side.
	 */
	public void setImagenesColision(String URLUp,String URLDown,String URLLeft,String URLRight){
	sUp = URLUp;
	sDown = URLDown;
	sLeft = URLLeft;
	sRight = URLRight;
	}
	@Override
	protected void out() {
		
		
	}
	/**
	 * Runs clockwise around the parent: right along the top, down the right edge, left along the
	 * bottom, up the left edge. dirH holds the leg, and each corner adds a bounce. After salir the
	 * box runs on along its leg past the edge until the bounds test ends it.
	 */
	private void bordeaPantalla(){
		taskMovimiento = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A tick posted before fin() stopped the timer finds the overlay gone.
						if (viewDevuelta.getParent() == null) return;
						// The box counts as gone only when it lies wholly outside the parent on
						// one side, such as a top above minus its own height.
						if(viewDevuelta.getTop()<-viewDevuelta.getHeight() ||
								viewDevuelta.getTop()>((View)viewDevuelta.getParent()).getHeight() ||
								viewDevuelta.getLeft()<-viewDevuelta.getWidth() ||
								viewDevuelta.getLeft()>((View)viewDevuelta.getParent()).getWidth()){
							fin();
							return;
						}
						// Example: once numeroInt reaches 1501, 1501 * 20 = 30020 exceeds 30000,
						// so salir is set instead of counting on.
						if((numeroInt*T_INT) > MAX_TIEMPO){
							salir = true;
						}else{
							numeroInt += 1;
						}
						// With MAX_BOTES at 30, salir is set once the thirtieth turn has been
						// counted.
						if(numeroBotes > MAX_BOTES - 1){
							salir = true;
						}
						if(dirH == 0){
							//COMPROBACION DE SALIDA DE LA PANTALLA
							if(viewDevuelta.getLeft()+viewDevuelta.getWidth()+PIX>((View)viewDevuelta.getParent()).getWidth() && !salir){
								dirH = 1;
								numeroBotes += 1;
							}else{
								// The box keeps the density-scaled size that iniciarAnimaciones gave it.
								RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams((int)(WIDTH*metrics.density),(int)(HEIGHT*metrics.density));
								paramsIV.setMargins( viewDevuelta.getLeft()+PIX, 0, 0, 0);
								viewDevuelta.setLayoutParams(paramsIV);
							}
						}else if(dirH == 1){
							//MOVIMIENTO ARRIBA A ABAJO
							if(viewDevuelta.getTop()+PIX>((View)viewDevuelta.getParent()).getHeight()-ivWeb.getHeight() && !salir){
								dirH = 2;
								numeroBotes += 1;
							}else{
								RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams((int)(WIDTH*metrics.density),(int)(HEIGHT*metrics.density));
								paramsIV.setMargins(((View)viewDevuelta.getParent()).getWidth()-viewDevuelta.getWidth(),viewDevuelta.getTop()+PIX, 0, 0);
								viewDevuelta.setLayoutParams(paramsIV);
							}
						}else if(dirH == 2){
								//MOVIMIENTO DERECHA A IZQUIERDA
							if(viewDevuelta.getLeft()-PIX<0 && !salir){
								dirH = 3;
								numeroBotes += 1;
								System.out.println("-1-");
							}else{
								RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams((int)(WIDTH*metrics.density),(int)(HEIGHT*metrics.density));
								paramsIV.setMargins( viewDevuelta.getLeft()-PIX, ((View)viewDevuelta.getParent()).getHeight()-viewDevuelta.getHeight(), 0, 0);
								viewDevuelta.setLayoutParams(paramsIV);
							}
						}else if(dirH == 3){
							//MOVIMIENTO DE	ABAJO A ARRIBA
							if(viewDevuelta.getTop()-PIX<0 && !salir){
								dirH = 0;
								numeroBotes += 1;
								System.out.println("-3-");
							}else{
								
								
								System.out.println("-2-");
								RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams((int)(WIDTH*metrics.density),(int)(HEIGHT*metrics.density));
								paramsIV.setMargins( 0, viewDevuelta.getTop()-PIX, 0, 0);
								viewDevuelta.setLayoutParams(paramsIV);
							}
						}
					}
				});
			}
		};
		// An exception here, as when no timer exists yet, is ignored.
		try{
			timer.cancel();
		}catch(Exception e){
			
		}
		timer = new Timer();
		// First run after T_INT ms and then every T_INT ms on the Timer thread; the post moves the
		// layout change onto mHandler's thread.
		timer.schedule(taskMovimiento, T_INT, T_INT);
	}
	
	/**
	 * Sweeps rows: right to the right edge, down, left to the left edge, down again, with a bounce
	 * counted at each side edge. Example with box height 200 and start top 0: the first drop stops
	 * at top 200, since 198 + 2 is not above 200 * 1 + 1 but 200 + 2 is; after the left edge
	 * raises numeroBotes to 2, the next drop stops at 400.
	 */
	private void spaceInvaders(){
		taskMovimiento = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A tick posted before fin() stopped the timer finds the overlay gone.
						if (viewDevuelta.getParent() == null) return;
						// This lower bound ends the run once the box is within PIX of the bottom,
						// so it stops on the last row instead of leaving.
						if(viewDevuelta.getTop()<-viewDevuelta.getHeight() ||
								viewDevuelta.getTop()>((View)viewDevuelta.getParent()).getHeight() - viewDevuelta.getHeight()-PIX ||
								viewDevuelta.getLeft()<-viewDevuelta.getWidth() ||
								viewDevuelta.getLeft()>((View)viewDevuelta.getParent()).getWidth()){
							fin();
							return;
						}
						if((numeroInt*T_INT) > MAX_TIEMPO){
							salir = true;
						}else{
							numeroInt += 1;
						}
						if(numeroBotes > MAX_BOTES - 1){
							salir = true;
						}
						if(dirH == 0){
							//COMPROBACION DE SALIDA DE LA PANTALLA
							if(viewDevuelta.getLeft()+viewDevuelta.getWidth()+PIX>((View)viewDevuelta.getParent()).getWidth() && !salir){
								dirH = 1;
								numeroBotes += 1;
							}else{
								RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams((int)(WIDTH*metrics.density),(int)(HEIGHT*metrics.density));
								paramsIV.setMargins( viewDevuelta.getLeft()+PIX, viewDevuelta.getTop(), 0, 0);
								viewDevuelta.setLayoutParams(paramsIV);
							}
						}else if(dirH == 1){
							//MOVIMIENTO ARRIBA A ABAJO
							if(viewDevuelta.getTop()+PIX>(viewDevuelta.getHeight() * numeroBotes)+1 && !salir){
								dirH = 2;
							}else{
								RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams((int)(WIDTH*metrics.density),(int)(HEIGHT*metrics.density));
								paramsIV.setMargins(((View)viewDevuelta.getParent()).getWidth()-viewDevuelta.getWidth(),viewDevuelta.getTop()+PIX, 0, 0);
								viewDevuelta.setLayoutParams(paramsIV);
							}
						}else if(dirH == 2){
								//MOVIMIENTO DERECHA A IZQUIERDA
							if(viewDevuelta.getLeft()-PIX<0 && !salir){
								dirH = 3;
								numeroBotes += 1;
								
							}else{
								
								RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams((int)(WIDTH*metrics.density),(int)(HEIGHT*metrics.density));
								paramsIV.setMargins( viewDevuelta.getLeft()-PIX,viewDevuelta.getTop(), 0, 0);
								viewDevuelta.setLayoutParams(paramsIV);
							}
						}else if(dirH == 3){
							//MOVIMIENTO ARRIBA A ABAJO
							if((viewDevuelta.getTop()+PIX)>(viewDevuelta.getHeight() * numeroBotes)+1 && !salir){
								dirH = 0;
							}else{
								RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams((int)(WIDTH*metrics.density),(int)(HEIGHT*metrics.density));
								paramsIV.setMargins( 0, viewDevuelta.getTop()+PIX, 0, 0);
								viewDevuelta.setLayoutParams(paramsIV);
							}
						}
					}
				});
			}
		};
		try{
			timer.cancel();
		}catch(Exception e){
			
		}
		timer = new Timer();
		timer.schedule(taskMovimiento, T_INT, T_INT);
		
	}
	
	private int numeroInt;
	private TimerTask taskMovimiento;
	/**
	 * Moves diagonally by PIX on both axes each tick; meeting an edge flips that axis, counts a
	 * bounce and shows that side's collision image.
	 */
	private void rebota(){
		System.out.println("INICIO ANIMAIONES---");
		taskMovimiento = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A tick posted before fin() stopped the timer finds the overlay gone.
						if (viewDevuelta.getParent() == null) return;
						
						// A value of -1 in either limit turns that limit off here.
						if((numeroInt*T_INT) > MAX_TIEMPO && MAX_TIEMPO != -1){
							salir = true;
						}else{
							numeroInt += 1;
						}
						if(numeroBotes > MAX_BOTES - 1 && MAX_BOTES != -1){
							salir = true;
						}
						if(viewDevuelta.getTop()<-viewDevuelta.getHeight() ||
								viewDevuelta.getTop()>((View)viewDevuelta.getParent()).getHeight() ||
								viewDevuelta.getLeft()<-viewDevuelta.getWidth() ||
								viewDevuelta.getLeft()>((View)viewDevuelta.getParent()).getWidth()){
							fin();
							return;
						}
						int dspV,dspH;
						// Steps come from the directions before this tick's edge checks, so the
						// tick that flips still moves the old way. Example: parent height 1000,
						// box height 200, top 799: 799 + 200 + 2 = 1001 exceeds 1000, dirV becomes
						// 1, yet top goes to 801, and only the next tick moves up.
						if(dirV == 0){dspV = 1;}else{dspV = -1;}
						if(dirH == 0){dspH = 1;}else{dspH = -1;}
						// The dirV guard lets each edge flip once per approach, even though the
						// box is still past it on the next tick.
						if(viewDevuelta.getTop()+viewDevuelta.getHeight()+PIX>((View)viewDevuelta.getParent()).getHeight() && !salir && dirV == 0){
							cambiaImagen(IMAGEN_CHOQUE_ABAJO);
							numeroBotes += 1;
							dirV = 1;
						}else if(viewDevuelta.getTop()-PIX<0 && !salir && dirV == 1){
							cambiaImagen(IMAGEN_CHOQUE_ARRIBA);
							numeroBotes += 1;
							dirV = 0;
						}
						if(viewDevuelta.getLeft()+viewDevuelta.getWidth()+PIX>((View)viewDevuelta.getParent()).getWidth() && !salir && dirH == 0){
							dirH = 1;
							numeroBotes += 1;
							cambiaImagen(IMAGEN_CHOQUE_DERECHA);
						}else if(viewDevuelta.getLeft()-PIX<0 && !salir && dirH == 1){
							dirH = 0;
							numeroBotes += 1;
							cambiaImagen(IMAGEN_CHOQUE_IZQUIERDA);
						}
						RelativeLayout.LayoutParams paramsIV = new RelativeLayout.LayoutParams((int)(WIDTH*metrics.density),(int)(HEIGHT*metrics.density));
			            paramsIV.setMargins(viewDevuelta.getLeft() + PIX*dspH, viewDevuelta.getTop() + PIX*dspV, 0, 0);
			    	    viewDevuelta.setLayoutParams(paramsIV);
					}
				});
				
				
			}
		};
		try{
			timer.cancel();
		}catch(Exception e){
			
		}
		timer = new Timer();
		timer.schedule(taskMovimiento, T_INT, T_INT);
	}
	
	/**
	 * The MobAd check goes first and consumes the key when it returns true; next an expanded
	 * banner is closed and the key consumed; otherwise false leaves the key to the caller.
	 */
	@Override
	protected boolean onBackPressed() {
		try{
			if(MobAd.onBackPress()){
				return true;
			}
		}catch(Exception e){
			
		}
		if (isExpand()) {
			try{
			onClickCerrar();
			}catch(Exception e){
				
			}
			return true;
		} else {
			return false;
		}
	}
	

	
	@Override
	public void onClick(View v) {
		// Cancelling the task stops further moves, but a tick already posted still runs once; the
		// box stays where it was tapped.
		try{
			taskMovimiento.cancel();
		}catch(Exception e){
			
		}
		// Hiding the tap layer stops it from taking further taps.
		im.setVisibility(View.INVISIBLE);
		
		try{
			if (v.getId() == bBanner){
		    	onClickBanner();
		    }
			
			if (v.getId() == cerrarID){
			   onClickCerrar();
		    }
		}catch(Exception e){
			
		}
	}
	

	@Override
	protected void didFinishAnimation(){
	}
	
	/**
	 * Reached from a tick once the box has left the parent.
	 */
	private void fin(){
		
		System.out.println("FIINN----");
		limpio();
		
		
	}
	@Override
	public void limpio(){
		if(brivoraInfo){
			try{
			eliminarInfo();
			}catch(NullPointerException e){
				
			}
		}
		// Setting error keeps a late onPageFinished from starting the box again after teardown.
		error = true;
		eliminarRefresco();
		try{
			timer.cancel();
		}catch(NullPointerException e){
			
		}
		pararAudio();
		try{
			// Removing the box from layout here, and from any other parent below, leaves
			// getParent() null, which each tick checks before moving.
			viewDevuelta.setVisibility(View.INVISIBLE);
			viewDevuelta.removeAllViews();
			layout.removeView(viewDevuelta);
			ivWeb.stopLoading();
		}catch(NullPointerException e){
			}
		
		// Reaches a parent other than layout; with no parent left, the exception is ignored.
		try{
			((ViewGroup)viewDevuelta.getParent()).removeView(viewDevuelta);
		}catch(Exception e){
			
		}
		try{
			
			// A null mWebView throws at the last call, which is caught after the removals above
			// have run.
			layout.removeView(im);
			layout.removeView(ivWeb);
			layout.removeView(mWebView);
			layout.removeView(fondo);
			layout.removeView(cerrar);
			layout.removeView(pb);
			mWebView.stopLoading();
		}catch(NullPointerException e){}
	}
	@Override
	protected void didRemoveView() {
		bn.didStopAll();
		
		
	}
	@Override
	protected void didAddView() {
		pixel();
		System.out.println("hhhhh");
		// On attach, the movement set by setAnimacion starts.
		if (animacion == ANIMACION_SPACE_INVADERS) spaceInvaders();
		else if (animacion == ANIMACION_REBOTE) rebota();
		else bordeaPantalla();
	}
}
