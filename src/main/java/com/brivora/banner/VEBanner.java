/*
 * Shows an expandable video banner ad. actualizarBanner loads the banner's HTML into a WebView,
 * and the first clean page load calls iniciarEBanner. That method builds the views, points a
 * VideoView at the resource and reports the ad. When the video is prepared, the banner either
 * expands at once or starts refreshing. Arrow taps and video completion move it between the
 * collapsed 320x50 dp state and the 320x250 dp state. isExpanded, the shared timer and the layout
 * params tie the expand, collapse, cleanup and measuring steps together.
 */
package com.brivora.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

public class VEBanner extends BannerClass{
	/**
	 * layoutBanner holds the banner WebView and layoutExpand holds the black panel the video plays
	 * over; the animations move these two containers.
	 */
	private RelativeLayout layoutBanner, layoutExpand;
	private ImageView flechas, fondoVideo, escuchaFlechas;
	private MyVideoView video;
	RelativeLayout.LayoutParams paramsBanner, paramsExpand;
	/**
	 * flechas and escuchaFlechas share this id, so onClick treats a tap on either one as the
	 * expand/collapse toggle.
	 */
	private int ID_FLECHAS = 101;
	/**
	 * Read by MyVideoView.onMeasure as well as the toggle logic, so it must be true only while the
	 * panel is fully open.
	 */
	private boolean isExpanded = false;
	
	TimerTask taskAutoplay;
	
	public VEBanner(Context ctxPadre,Handler h,RelativeLayout layout) {
		super(ctxPadre,h,layout);
	}
	
	@Override
	public void actualizarBanner() {
		cargarBanner();
	}
	/**
	 * Only wires listeners; the URI is set later in iniciarEBanner, which means the prepared
	 * callback fires after the view hierarchy exists.
	 */
	private void creoVideo() throws Exception{
		video = new MyVideoView(ctxPadre);

		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Media callbacks are re-posted through mHandler so that view changes in
				// contraerBanner run on the handler's thread.
				mHandler.post(new Runnable() {
					public void run() {
						contraerBanner();
					}   
				}); 		
			}
		});
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				video.stopPlayback();
				Toast.makeText(ctxPadre, "Error reproduciendo video", Toast.LENGTH_SHORT).show();
				error = true;
				bn.didReceivefail();
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener and collapse the banner.
				return true;
			}
		});

		video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mHandler.post(new Runnable() {
					public void run() {
						// The isExpanded check keeps a repeated prepare from running the expand
						// animation twice.
						if (comienzaExpandido){
							if (!isExpanded)
								expandirBanner();
						}
						else insertarRefresco();
					}   
				}); 
			}
		});


	}

	/**
	 * Builds the banner WebView and both arrow views, then starts the HTML load; the rest of the
	 * layout waits for onPageFinished.
	 */
	public void cargarBanner(){
		ivWeb=creoWeb(ctxPadre);
		ivWeb.setBackgroundColor(Color.TRANSPARENT);
		flechas = new ImageView(ctxPadre);
		flechas.setImageBitmap(setBase64Bitmap(flechaImg));
		flechas.setBackgroundColor(Color.TRANSPARENT);
		flechas.setOnClickListener(this);
		flechas.setId(ID_FLECHAS);
		flechas.setScaleType(ScaleType.FIT_CENTER);
		flechas.setPadding(0, 0, 0, 0);

		escuchaFlechas = new ImageView(ctxPadre);
		escuchaFlechas.setOnClickListener(this);
		escuchaFlechas.setId(ID_FLECHAS);
		escuchaFlechas.setScaleType(ScaleType.FIT_CENTER);
		flechas.setPadding(0, 0, 0, 0);


		// loadingFinished and redirect separate a real page end from one interrupted by a
		// redirect, so that iniciarEBanner runs once on the final page.
		ivWeb.setWebViewClient(new WebViewClient() {
			boolean loadingFinished = true;
			boolean redirect = false;
			// A load error reports failure and tears down whatever views were added.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
				view.stopLoading();
				error = true;
				bn.didReceivefail();
				limpio();
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				if (!loadingFinished) redirect = true;
				// Redirects load in the same WebView; setting redirect here makes the next
				// onPageFinished skip initialisation.
				view.loadUrl(urlNewString);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingFinished = false; 
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try{
				if (!redirect){
					loadingFinished = true;
				}
				// Example: page A starts and sets loadingFinished false, then redirects to B,
				// which sets redirect true. onPageFinished(A) leaves loadingFinished false and
				// clears redirect. onPageFinished(B) sets it true and, if primeraVez is still set,
				// builds the ad.
				if(loadingFinished && !redirect && !error && primeraVez){ 
					primeraVez = false;
					iniciarEBanner();
				} else{
					redirect = false;
				}
				}
				catch(Exception e){
					error = true;
					bn.didReceivefail();
				}
			}
		});

		ivWeb.loadData(getImagenWeb(StringImagen),"text/html", null);
		ivWeb.setHorizontalScrollBarEnabled(false);
	}
	/**
	 * Each block catches NullPointerException because cleanup can run before iniciarEBanner
	 * created video or the overlay views; a null skips the rest of that block only.
	 */
	public void limpio(){
		eliminarRefresco();
		try{
			viewDevuelta.setVisibility(View.INVISIBLE);
			viewDevuelta.removeAllViews();
			layout.removeView(viewDevuelta);
			video.pause();
			video.setVisibility(View.INVISIBLE);
			ivWeb.stopLoading();
		}catch (NullPointerException e) {}
		try{((ViewGroup)viewDevuelta.getParent()).removeView(viewDevuelta);}catch(Exception e){}
		try{
			layout.removeView(im);
			layout.removeView(ivWeb);
			layout.removeView(mWebView);
			layout.removeView(fondo);
			layout.removeView(cerrar);
			layout.removeView(pb);
			mWebView.stopLoading();
		}catch(NullPointerException e){}
		try{timer.cancel();}catch (NullPointerException e) {}
		// Any audio is stopped last, after the views are detached.
		pararAudio();
	}
	@Override
	protected boolean onBackPressed() {
		boolean llamo = true;
		try{if (MobAd.onBackPress()) return llamo;}catch(Exception e){}
		if (isExpand()) {
			try{
				onClickCerrar();
			}catch(Exception e){}
		}else{
			llamo = false;
		}
		return llamo;
	}
	@Override
	protected void out() {
		// Swapping in an empty listener makes taps on the banner do nothing while it fades out.
		im.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		BannerClass.desaparece(viewDevuelta, false);
		eliminarInfo();
		eliminarRefresco();
		// The Timer runs its task on its own thread, so cleanup is posted back through mHandler;
		// the 500 ms delay lets the fade in desappear finish before the views are removed.
		TimerTask tarea = new TimerTask() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						limpio();
					}   
				});
			}};
			timer= new Timer();
			timer.schedule(tarea, 500);
	}
	@Override
	protected void didAddView() {
		pixel();
	}
	@Override
	protected void didRemoveView() {
	}
	@Override
	protected void didFinishAnimation() {
	}
	/**
	 * Expanding reports the 320x250 size to the listener and stops the refresh so the ad is not
	 * replaced while open.
	 */
	private void expandirBanner(){
		escuchaFlechas.setVisibility(View.VISIBLE);
		im.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		eliminarRefresco();
		bn.didResizeAd(320, 250);
		if (inAppAd){
			// TOP is pinned to top (panel slides down and pushes the banner), BOTTOM pinned to
			// bottom (panel slides up); otherwise posVertical is a y offset in dp.
			if (posVertical == BrivoraAd.TOP){
				// At TOP the hidden panel starts 200 dp above the banner, so both containers and
				// the arrows slide down 200 dp together. With density 2 that is 400 px.
				TranslateAnimation trAnimationBanner = new TranslateAnimation(0,0,0,200*metrics.density); 
				trAnimationBanner.setDuration(500);
				trAnimationBanner.setFillAfter(true); 
				trAnimationBanner.setStartOffset(0);
				TranslateAnimation trAnimationExpand = new TranslateAnimation(0,0,0,200*metrics.density); 
				trAnimationExpand.setDuration(500);
				trAnimationExpand.setFillAfter(true); 
				trAnimationExpand.setStartOffset(0);
				layoutBanner.startAnimation(trAnimationBanner);
				layoutExpand.startAnimation(trAnimationExpand);
				flechas.startAnimation(trAnimationExpand);
			}else if (posVertical == BrivoraAd.BOTTOM){
				TranslateAnimation trAnimationExpand = new TranslateAnimation(0,0,0,-200*metrics.density); 
				trAnimationExpand.setDuration(500);
				trAnimationExpand.setFillAfter(true); 
				trAnimationExpand.setStartOffset(0);
				layoutExpand.startAnimation(trAnimationExpand);
				flechas.startAnimation(trAnimationExpand);
			}
			else if ((posVertical-200) * metrics.density < 0){
				TranslateAnimation trAnimationBanner = new TranslateAnimation(0,0,0,200*metrics.density); 
				trAnimationBanner.setDuration(500);
				trAnimationBanner.setStartOffset(50);
				trAnimationBanner.setFillAfter(true); 
				trAnimationBanner.setStartOffset(0);
				TranslateAnimation trAnimationExpand = new TranslateAnimation(0,0,0,200*metrics.density); 
				trAnimationExpand.setDuration(500);
				trAnimationExpand.setFillAfter(true); 
				trAnimationExpand.setStartOffset(0);
				layoutExpand.startAnimation(trAnimationExpand);
				flechas.startAnimation(trAnimationExpand);
				layoutBanner.startAnimation(trAnimationBanner);
			}else{
				TranslateAnimation trAnimationExpand = new TranslateAnimation(0,0,0,-200*metrics.density); 
				trAnimationExpand.setDuration(500);
				trAnimationExpand.setFillAfter(true); 
				trAnimationExpand.setStartOffset(0);
				layoutExpand.startAnimation(trAnimationExpand);
				flechas.startAnimation(trAnimationExpand);
			}
			// The 500 ms delay matches the animation length, so isExpanded flips and playback
			// starts only once the panel is in place.
			TimerTask tarea = new TimerTask() {
				public void run() {
					mHandler.post(new Runnable() {
						public void run() {
							isExpanded = true;
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
							params.addRule(RelativeLayout.CENTER_HORIZONTAL);
							video.setLayoutParams(params);
							video.start();	
						}   
					}); 		
				}};

				// The shared timer is cancelled first so a pending task from an earlier schedule
				// does not also run.
				try{timer.cancel();}catch (NullPointerException e) {}
				timer= new Timer();
				timer.schedule(tarea, 500);
		} 
		else{						
			// Without in-app positioning there is no animation; pushing the banner 200 dp down
			// makes room for the panel above it, and playback starts at once.
			paramsBanner.setMargins(0, (int)(200*metrics.density), 0, 0);
			layoutBanner.setLayoutParams(paramsBanner);
			isExpanded = true;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			video.setLayoutParams(params);
			video.start();	
		}
	}
	/**
	 * While expanded, the video measures itself as exactly 320x200 dp, filling the panel whatever
	 * params it holds; when collapsed it uses normal VideoView measuring.
	 */
	protected class MyVideoView extends VideoView{
		public MyVideoView(Context context) {
			super(context);
		}
		@Override  
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){  	
			if (isExpanded)
				setMeasuredDimension((int)(320*metrics.density),(int)(200*metrics.density));
			else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		 }  
	}
	/**
	 * Reverses expandirBanner: pauses rather than stops the video so it can resume, restarts
	 * refreshing, reports 320x50, and shrinks the video back to 1x1.
	 */
	private void contraerBanner(){
		isExpanded = false;
		escuchaFlechas.setVisibility(View.INVISIBLE);
		video.pause();
		insertarRefresco();
		bn.didResizeAd(320, 50);
		if (inAppAd){
			im.setLayoutParams(paramsBanner);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
			video.setLayoutParams(params);
			if (posVertical == BrivoraAd.TOP){
				// These animations run from the expanded offset back to zero, undoing the
				// fill-after translation left by expandirBanner.
				TranslateAnimation trAnimationBanner = new TranslateAnimation(0,0,0.5f + 200*metrics.density,0); 
				trAnimationBanner.setDuration(500);
				trAnimationBanner.setFillAfter(true); 
				trAnimationBanner.setStartOffset(0);
				TranslateAnimation trAnimationExpand = new TranslateAnimation(0,0,0.5f + 200*metrics.density,0); 
				trAnimationExpand.setDuration(500);
				trAnimationExpand.setFillAfter(true); 
				trAnimationExpand.setStartOffset(0);
				layoutBanner.startAnimation(trAnimationBanner);
				layoutExpand.startAnimation(trAnimationExpand);
				flechas.startAnimation(trAnimationExpand);
			}
			else if (posVertical == BrivoraAd.BOTTOM){
				TranslateAnimation trAnimationExpand = new TranslateAnimation(0,0,-200*metrics.density,0); 
				trAnimationExpand.setDuration(500);
				trAnimationExpand.setFillAfter(true); 
				trAnimationExpand.setStartOffset(0);
				layoutExpand.startAnimation(trAnimationExpand);
				flechas.startAnimation(trAnimationExpand);
			}
			else if ((posVertical-200) * metrics.density < 0){
				TranslateAnimation trAnimationExpand = new TranslateAnimation(0,0,200*metrics.density,0); 
				trAnimationExpand.setDuration(500);
				trAnimationExpand.setFillAfter(true); 
				trAnimationExpand.setStartOffset(0);
				layoutExpand.startAnimation(trAnimationExpand);
				flechas.startAnimation(trAnimationExpand);
				layoutBanner.startAnimation(trAnimationExpand);
			}else{
				TranslateAnimation myAnim = new TranslateAnimation(0, 0, -200*metrics.density + 0.5f, 0);
				myAnim.setDuration(500);
				myAnim.setFillAfter(true);
				myAnim.setStartOffset(0);
				layoutExpand.startAnimation(myAnim);
				flechas.startAnimation(myAnim);
			}
		}else{
			paramsBanner.setMargins(0, 0, 0, 0);
			layoutBanner.setLayoutParams(paramsBanner);	
			im.setLayoutParams(paramsBanner);
			video.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
		}
	}
	/**
	 * Sizes the container, positions each layer for posVertical and posHorizontal, starts the
	 * video loading and reports the finished view through bn.didReceivedAd.
	 */
	private void iniciarEBanner(){
		RelativeLayout.LayoutParams params;
		// In-app ads reserve the full 320x250 dp up front; others take the 320x50 dp banner.
		if (inAppAd) params = new RelativeLayout.LayoutParams((int)(320*metrics.density), (int) (250*metrics.density));
		else		 params = new RelativeLayout.LayoutParams((int)(320*metrics.density), (int) (50*metrics.density));		
		// paramsBanner is kept as a field because expanding and collapsing later change its top
		// margin.
		paramsBanner = new RelativeLayout.LayoutParams((int)(320*metrics.density), (int) (50*metrics.density));
		paramsExpand = new RelativeLayout.LayoutParams((int)(320*metrics.density), (int) (200*metrics.density));

		RelativeLayout.LayoutParams paramsFlechas = new RelativeLayout.LayoutParams((int)(30*metrics.density), (int) (20*metrics.density));
		paramsFlechas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		RelativeLayout.LayoutParams paramsEscuchaFlechas = new RelativeLayout.LayoutParams((int)(30*metrics.density), (int) (30*metrics.density));
		paramsEscuchaFlechas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		fondoVideo = new ImageView(ctxPadre);
		fondoVideo.setBackgroundColor(Color.BLACK);		


		if (inAppAd){
			if (posVertical == BrivoraAd.TOP){
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsBanner.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsExpand.addRule(RelativeLayout.ALIGN_PARENT_TOP);	
				paramsFlechas.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsEscuchaFlechas.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// At TOP the panel sits at -200 dp, hidden above the 0–50 dp banner, ready to
				// slide down.
				paramsExpand.setMargins(0, (int)(-200 * metrics.density), 0, 0); 
				paramsBanner.setMargins(0, 0, 0, 0);
				paramsFlechas.setMargins(0, 0, 0, 0);
				paramsEscuchaFlechas.setMargins(0, (int)(200 * metrics.density), 0, 0); 

			}
			else if (posVertical == BrivoraAd.BOTTOM){
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				paramsExpand.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				paramsBanner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				paramsFlechas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				paramsEscuchaFlechas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				// At BOTTOM the container is 250 dp tall and the panel is bottom-aligned with a
				// -150 dp margin. Its top therefore lands at 250 - 200 + 150 = 200 dp, behind the
				// banner, and a -200 dp slide brings it to 0–200.
				paramsExpand.setMargins(0, 0, 0, (int) (-150*metrics.density)); 	
				paramsBanner.setMargins(0, 0, 0, 0);
				paramsFlechas.setMargins(0, 0, 0, (int)(30*metrics.density));
				paramsEscuchaFlechas.setMargins(0, 0, 0, (int)(230*metrics.density)); 

			}
			else {
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsBanner.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsFlechas.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsEscuchaFlechas.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				if ((posVertical-200) * metrics.density < 0){
					paramsExpand.addRule(RelativeLayout.ALIGN_PARENT_TOP);	
					params.setMargins((int)(posHorizontal * metrics.density), (int)(posVertical * metrics.density), 0, 0);
					paramsExpand.setMargins(0, (int)(-200 * metrics.density), 0, 0); 
					paramsBanner.setMargins(0, 0, 0, 0);	
					paramsFlechas.setMargins(0, 0, 0, 0);
					paramsEscuchaFlechas.setMargins(0, (int)(200 * metrics.density), 0, 0); 

				}else{
					paramsExpand.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					// Here the container starts 200 dp higher, so the banner's inner top margin of
					// 200 dp still places it at posVertical on screen.
					params.setMargins((int)(posHorizontal * metrics.density), (int)((posVertical-200) * metrics.density), 0, 0);
					paramsExpand.setMargins(0, 0, 0, (int) (-150*metrics.density));
					paramsBanner.setMargins(0, (int)(200*metrics.density), 0, 0);	
					paramsFlechas.setMargins(0, (int)(200*metrics.density), 0, 0);
					paramsEscuchaFlechas.setMargins(0, 0, 0, 0); 
				}
			}  
			// posHorizontal CENTER means centred, not an offset.
			if (posHorizontal == BrivoraAd.CENTER)
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		im = new ImageView(ctxPadre);
		// bBanner marks the banner tap area in onClick; cerrarID is the close button.
		im.setId(bBanner);
		im.setOnClickListener(this);	




		layoutBanner = new RelativeLayout(ctxPadre);
		layoutExpand = new RelativeLayout(ctxPadre);
		layoutBanner.addView(ivWeb,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		layoutExpand.addView(fondoVideo,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// Exceptions from creating the video are discarded here; a bad URI on the next step
		// reports failure instead.
		try{creoVideo();}catch(Exception e){}

		try{
			video.setVideoURI(Uri.parse(StringRecurso));
		}
		catch(Exception e){
			error = true;
			bn.didReceivefail();
		}

		// Children are added back to front: panel, video, banner, the transparent tap overlay im,
		// arrows, info and finally the arrow tap target on top.
		viewDevuelta.setLayoutParams(params);
		viewDevuelta.addView(layoutExpand,paramsExpand);
		// The video stays as a tiny view at the right edge until the banner expands
		RelativeLayout.LayoutParams paramVideo = new RelativeLayout.LayoutParams((int)(1*metrics.density),(int)(1*metrics.density));
		// The video starts as a 1x1 dp view pushed to the right edge, so it can prepare before the
		// panel opens.
		paramVideo.setMargins(metrics.widthPixels - 1,0,0,0);
		viewDevuelta.addView(video, paramVideo);
		video.setBackgroundColor(Color.TRANSPARENT); 
		viewDevuelta.addView(layoutBanner,paramsBanner);
		viewDevuelta.addView(im,paramsBanner);
		viewDevuelta.addView(flechas,paramsFlechas);
		// The second insertarInfo argument is 0 when the panel opens upward (BOTTOM, or an offset
		// of 200 dp or more) and 1 otherwise.
		if(brivoraInfo){
			if (inAppAd){
				if (posVertical == BrivoraAd.BOTTOM)
					insertarInfo(viewDevuelta,0);
				else if (posVertical == BrivoraAd.TOP) 
					insertarInfo(viewDevuelta,1);	
				else if((posVertical-200) * metrics.density < 0)
					insertarInfo(viewDevuelta,1);
				else
					insertarInfo(viewDevuelta,0);
			}else insertarInfo(viewDevuelta,1);
		}
		viewDevuelta.addView(escuchaFlechas,paramsEscuchaFlechas);
		// The ad is reported to bn right after the entry animation starts, not when it ends.
		animate(AnimacionInString, viewDevuelta, this);
		bn.didReceivedAd(viewDevuelta);
	}
	/**
	 * Exceptions from any branch are discarded, so a failed toggle leaves the banner as it was.
	 */
	public void onClick(View v) {
		try{
			if (v.getId() == ID_FLECHAS) {
				if (isExpanded)
					contraerBanner();
				else expandirBanner();
			}
			else if (v.getId() == bBanner){
				// A banner tap first runs onClickBanner, then closes the panel if it is open.
				onClickBanner();
				if (isExpanded)
					contraerBanner();
			}
			else if (v.getId() == cerrarID){
				onClickCerrar();
			}
		}catch(Exception e){}
	}

}
