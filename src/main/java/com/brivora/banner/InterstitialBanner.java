/*
 * Runs the interstitial's lifecycle on top of BannerClass. actualizarBanner prepares the content,
 * and didAddView, called by BrivoraViewInterna when it is attached, then either builds the in-app
 * view or launches BrivoraActivity with the content in intent extras. didFinishAnimation marks the
 * ad as shown and then starts the auto-close timer or the video. Every close, whether by click,
 * back press, video completion or timeout, goes through onClickCerrarInterstitial, which plays the
 * out animation and calls limpio after 1300 ms. The shared error flag, set by limpio and by load
 * failures, stops late WebView callbacks from building the layout, and each timer callback is
 * posted to mHandler.
 */
package com.brivora.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows a full-screen interstitial, either an image loaded into a WebView or a video, handled in
 * place when inAppAd is set and handed to BrivoraActivity otherwise. Clicks on the image (bBanner)
 * and on the close button are routed through onClick.
 */
public class InterstitialBanner extends BannerClass implements View.OnClickListener{
	/**
	 * Values of tipoBanner; for any other value, actualizarBanner reports a failure and the close
	 * path calls limpio at once.
	 */
	public static int IMAGE = 0;
	public static int VIDEO = 1;
	/**
	 * Raw image bytes downloaded by cargarImagenBackGround, read by didAddView on the out-of-app
	 * image path.
	 */
	private byte[] b;
	/**
	 * Id given to the close button on the interstitial layouts; onClick treats it as a plain close
	 * followed by a delayed didUserCloseAd, unlike cerrarID.
	 */
	private int ID_CLOSE_INT = 1001;
	/**
	 * Auto-close task created by insertarTiempoOutInterstitial, kept so that a click can cancel
	 * it.
	 */
	private TimerTask taskOutInterstitial;
	private ImageView fondoVideo;
	private MyVideoView video;
	/**
	 * True from the end of the in-animation until closing starts; onBackPressed closes the
	 * interstitial only while it is set.
	 */
	private boolean isShow = false;
	protected int tipoBanner = IMAGE;
	/**
	 * Out-animation code passed to animate on close and to BrivoraActivity; setIn sets it, and
	 * closing through cerrarID forces it to "25".
	 */
	protected String AnimacionOutString = "";
	
	public InterstitialBanner(Context contextoPadre, Handler h, RelativeLayout rl) {
		super(contextoPadre, h, rl);
	}
	
	protected void setTipoBanner(int tipoBanner) {
		this.tipoBanner = tipoBanner;
	}
	
	@Override
	public void actualizarBanner() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        viewDevuelta.setLayoutParams(params);
        // IMAGE reports only after the page or download finishes, while VIDEO reports the
        // still-empty container at once and loads later in didAddView; any other type fails.
        if (tipoBanner == IMAGE)
        	cargarInterstitialImage();
        else if (tipoBanner == VIDEO)
        	bn.didReceivedAd(viewDevuelta);
        else
        	bn.didReceivefail();
	}
	
	/**
	 * Only reached from didAddView for in-app video: it adds a backdrop (made black in onPrepared)
	 * and the VideoView, then sets the URI so preparation begins, and onPrepared adds the overlay
	 * and close button.
	 */
	private void cargarInterstitialVideo() {
		if (inAppAd) {
	        fondoVideo = new ImageView(ctxPadre);
	        viewDevuelta.addView(fondoVideo, RelativeLayout.LayoutParams.FILL_PARENT,  RelativeLayout.LayoutParams.FILL_PARENT);
	        try {
	        	creoVideo();
	        } catch (Exception e) {
	        	System.out.println("<brivora> Error loading video.");
	        	bn.didReceivefail();
	        }
	        // The video starts as a square one density-scaled pixel wide at the right edge, e.g. 3
	        // px at density 3.0, and is resized to fill the parent only in didFinishAnimation.
	        RelativeLayout.LayoutParams paramsVideo = new RelativeLayout.LayoutParams((int)(1 * metrics.density), (int)(1 * metrics.density));
	    	paramsVideo.setMargins(metrics.widthPixels-1, 0, 0, 0);
	        viewDevuelta.addView(video, paramsVideo);
	        if (brivoraInfo) {
	        	insertarInfo(viewDevuelta, 1);
	        }
	        try {
	        	// StringImagen holds the video address on this path; an exception thrown while
	        	// setting it is swallowed and not reported.
	        	video.setVideoURI(Uri.parse((StringImagen)));
	        } catch (Exception e) {}
        }
		else {
        	bn.didReceivedAd(viewDevuelta);
		}
	}
	
	private void cargarInterstitialImage() {
		// The client tracks redirects so that the layout is built only once, on the final page.
		// Example: a load starts (loadingFinished false) and redirects (redirect true); the first
		// onPageFinished sees redirect, resets it in the else branch and builds nothing; the
		// redirected page then finishes with redirect false, sets loadingFinished true and builds
		// the layout.
		ivWeb.setWebViewClient(new WebViewClient() {
			boolean loadingFinished = true;
			boolean redirect = false;

			@Override
	         public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
	             if (!loadingFinished) {
	                 redirect = true;
	             }

	            // Every navigation is loaded inside this same WebView instead of being handed to
	            // another app.
	            view.loadUrl(urlNewString);
	            return true;
	        }
		    
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        	loadingFinished = false;
	        }
	        
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        	view.stopLoading();
	        	// Sets the shared error flag so that a later onPageFinished builds nothing.
	        	error = true;
	        	bn.didReceivefail();
	     	}

	        public void onPageFinished(WebView view, final String url) {
	        	try {
		            if(!redirect){
		                loadingFinished = true;
		            }

		            // Layer order matters: the black backdrop comes first, then the WebView, then
		            // an empty ImageView with id bBanner on top, so a touch anywhere on the ad
		            // reaches onClick as a banner click; the close button is added last so that it
		            // sits above that overlay.
		            if(loadingFinished && !redirect && !error){
		            	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		            	params.addRule(RelativeLayout.CENTER_IN_PARENT);
		                viewDevuelta.setLayoutParams(params);
		                
		                fondoVideo = new ImageView(ctxPadre);
		                fondoVideo.setBackgroundColor(Color.BLACK);
		                viewDevuelta.addView(fondoVideo, RelativeLayout.LayoutParams.FILL_PARENT,  RelativeLayout.LayoutParams.FILL_PARENT);
		                im = new ImageView(ctxPadre);
		                im.setId(bBanner);
		    			im.setOnClickListener(InterstitialBanner.this);
		    			viewDevuelta.addView(ivWeb, RelativeLayout.LayoutParams.FILL_PARENT,  RelativeLayout.LayoutParams.FILL_PARENT);
		    			viewDevuelta.addView(im, RelativeLayout.LayoutParams.FILL_PARENT,  RelativeLayout.LayoutParams.FILL_PARENT);
		    			crearBotonCerrar(viewDevuelta);
		    			cerrar.setOnClickListener(InterstitialBanner.this);
		    			cerrar.setId(ID_CLOSE_INT);
		                if (brivoraInfo) {
		                	insertarInfo(viewDevuelta, 1);
		                }
		                if (inAppAd) {
		                	animate(AnimacionInString, viewDevuelta, InterstitialBanner.this);
		                	bn.didReceivedAd(viewDevuelta);
		                }
		                else {
		                	// When the ad is not shown in the app, the container is emptied before
		                	// it is reported. The content is shown by BrivoraActivity from the
		                	// bytes in b instead.
		                	viewDevuelta.removeAllViews();
		                	bn.didReceivedAd(viewDevuelta);
		                }
		            }
		            else {
		                redirect = false;
		            }
	        	} catch (Exception e) {
	        		error = true;
		        	bn.didReceivefail();
	        	}
	        }
	    });
		// In-app, getImagenWebFull wraps the image in HTML for ivWeb; out-of-app the image is only
		// downloaded, because BrivoraActivity displays it.
		if (inAppAd) {
			ivWeb.setHorizontalScrollBarEnabled(false);
			ivWeb.setVerticalScrollBarEnabled(false);
	    	ivWeb.loadData(getImagenWebFull(StringImagen), "text/html", null);
	    	ivWeb.setBackgroundColor(Color.TRANSPARENT);
		}
		else {
			try {
				cargarImagenBackGround();
			} catch (Exception e) {
	        	bn.didReceivefail();
			}
		}
	}
	
	/**
	 * Downloads StringImagen off the UI thread into b, the bytes as served (encoding them again
	 * could outgrow the intent), which didAddView Base64-encodes for BrivoraActivity. Success or
	 * failure is reported in onPostExecute on the UI thread.
	 */
	private void cargarImagenBackGround() {
		class BackProcess extends AsyncTask<Void, Void, Void> {
			/**
			 * Shadows the banner's error field, so a download failure is reported only through
			 * onPostExecute and does not set the shared flag.
			 */
			boolean error = false;
			@Override
			protected void onPostExecute(Void result) {
				if (!error)
					bn.didReceivedAd(viewDevuelta);
				else {
					bn.didReceivefail();
				}
			}
			
			@Override
			protected Void doInBackground(Void... params) {
				URL url_value;
				InputStream is = null;
				try {
					url_value = new URL(StringImagen);
					Bitmap bitmapLayout;
					is = url_value.openConnection().getInputStream();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					// Copies the stream in 8 KB chunks until read returns -1.
					for (int n; (n = is.read(buffer)) != -1; ) baos.write(buffer, 0, n);
					b = baos.toByteArray();
					// Decoding only checks that the bytes form an image; the bitmap is discarded
					// and b keeps the raw bytes.
					bitmapLayout = BitmapFactory.decodeByteArray(b, 0, b.length);
					if (bitmapLayout == null) error = true;
				} catch (Exception e) {
					error = true;
				} finally {
					try { is.close(); } catch (Exception e) {}
				}
				return null;
			}
		}
		BackProcess hilo2;
		hilo2 = new BackProcess();
		hilo2.execute();
	}
	
	@Override
	public void onClick(View v) {
		// Every click first cancels the auto-close task and pauses the video; either may still be
		// null (video always is on the image path), hence the swallowed exceptions.
		try {
			taskOutInterstitial.cancel();
		} catch (Exception e) {}
		try {
			video.pause();
		} catch (Exception e) {}
		try {
			if (v.getId() == bBanner) {
				onClickBanner();
			}
			else if (v.getId() == cerrarID) {
				// For cerrarID, onClickCerrar runs first and then the interstitial closes with out
				// animation "25"; unlike the ID_CLOSE_INT branch, no didUserCloseAd follows.
				onClickCerrar();
				AnimacionOutString = "25";
				onClickCerrarInterstitial();
			}
			else if (v.getId() == ID_CLOSE_INT) {
				onClickCerrarInterstitial();
				// didUserCloseAd fires 800 ms later through mHandler, while the 1300 ms cleanup
				// from onClickCerrarInterstitial is still pending.
				TimerTask limpiar = new TimerTask() {
					public void run() {
						mHandler.post(new Runnable() {
							public void run() {
								bn.didUserCloseAd();
							}
						});
					}
				}; 
				timer = new Timer(); 
				timer.schedule(limpiar, 800);
			}
		} catch(Exception e) {
		}
	}
	
	private void onClickCerrarInterstitial() {
		// Disabling the button and changing its id to -2 means a second tap matches no branch in
		// onClick, so the close sequence runs once per button.
		cerrar.setClickable(false);
		cerrar.setId(-2);
		isShow = false;
		if (tipoBanner == VIDEO) {
			
			try {
				video.pause();
			} catch (Exception e) {
			}
		}
		else if (tipoBanner == IMAGE){
			try {
				taskOutInterstitial.cancel();
			} catch (Exception e) {
			}
		}
		else {
			// For an unknown type, cleanup runs at once; the out animation and the delayed limpio
			// below still run afterwards.
			limpio();
		}
		animate(AnimacionOutString, viewDevuelta, InterstitialBanner.this);
        TimerTask limpiar = new TimerTask() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						limpio();
					}
				});
			}
		}; 
		timer = new Timer(); 
		// The 1300 ms delay lets the out animation play before limpio removes the views; the timer
		// field is replaced on each call.
		timer.schedule(limpiar, 1300);
	}
	
	/**
	 * Tears the interstitial down. Each step is guarded because some parts may never have been
	 * built, such as im when the page never finished loading.
	 */
	@Override
	public void limpio() {
		if (brivoraInfo) {
			try {
				eliminarInfo();
			} catch (NullPointerException e) {
			}
		}
		// With error set, any onPageFinished still in flight skips building the layout after
		// teardown.
		error = true;
		eliminarRefresco();
		pararAudio();
		// Detaches viewDevuelta from its current parent and then also from layout, in case layout
		// is a different group.
		try {
			((ViewGroup) viewDevuelta.getParent()).removeView(viewDevuelta);
		} catch (Exception e) {
		}
		
		try {
			viewDevuelta.setVisibility(RelativeLayout.INVISIBLE);
			viewDevuelta.removeAllViews();
			layout.removeView(viewDevuelta);
			ivWeb.stopLoading();
		} catch (NullPointerException e) {
		}
		
		try {
			layout.removeView(im);
			layout.removeView(ivWeb);
			layout.removeView(mWebView);
			layout.removeView(fondo);
			layout.removeView(cerrar);
			layout.removeView(pb);
			mWebView.stopLoading();
		} catch (NullPointerException e) {
		}
	}
	
	private boolean isShowInterstitial() {
		return isShow;
	}
	
	/**
	 * Returns true when the back press is consumed. MobAd gets the first chance. Otherwise, when
	 * isExpand reports true, it closes the same way as the cerrarID click; when the interstitial
	 * is shown, it closes the same way as the ID_CLOSE_INT click, with didUserCloseAd 800 ms
	 * later. If none of these apply, it returns false.
	 */
	@Override
	protected boolean onBackPressed() {
		boolean bolHasHandle = false;
		try {
			if (MobAd.onBackPress())
				bolHasHandle = true;
		} catch (Exception e) {
		}
		if (bolHasHandle == false) {
			if (isExpand()) {
				bolHasHandle = true;
				try {
					onClickCerrar();
					AnimacionOutString = "25";
					onClickCerrarInterstitial();
				} catch (Exception e) {
				}
			}
			else if (isShowInterstitial()) {
				bolHasHandle = true;
				try {
					onClickCerrarInterstitial();
					TimerTask limpiar = new TimerTask() {
						public void run() {
							mHandler.post(new Runnable() {
								public void run() {
									bn.didUserCloseAd();
								}
							});
						}
					}; 
					timer = new Timer(); 
					timer.schedule(limpiar, 800);
				} catch (Exception e) {
				}
			}
		}
		return bolHasHandle;
	}
	
	
	@Override
	protected void out() {
	}

	@Override
	protected void didAddView() {
		// didAddView is called from BrivoraViewInterna.onAttachedToWindow. For the out-of-app
		// image path, b must already hold the downloaded bytes by this point.
		if (tipoBanner == IMAGE) {
			pixel();
			if (!inAppAd) {
	        	try {
	        		Intent intent = new Intent(ctxPadre, BrivoraActivity.class);
	        	    intent.putExtra("tipo","imagen");
	        	    intent.putExtra("in",AnimacionInString);
	        	    intent.putExtra("out",AnimacionOutString);
	        	    intent.putExtra("cerrar",cerrarImg);
	        	    intent.putExtra("imagen",Base64.encodeToString(b, Base64.DEFAULT));
	        	    intent.putExtra("fondo",corporativeImg);
	        	    intent.putExtra("direccion",direccionFinal);
	        	    // didActivityLaunch is reported before startActivity; if the launch throws,
	        	    // for instance because BrivoraActivity is not declared in the manifest,
	        	    // didReceivefail follows it.
	        	    bn.didActivityLaunch();
					ctxPadre.startActivity(intent);
				} catch (Exception e) {
					System.out.println("<brivora> Es necesario declarar la actividad de brivora en el Manifest.");
                	bn.didReceivefail();
				}
	        }
		}
		else if (tipoBanner == VIDEO) {
			if (inAppAd) {
				// In-app video is built only now, once the container is attached, which is why
				// actualizarBanner reported it early.
				cargarInterstitialVideo();
			}
			else {
				pixel();
			    try {
					Intent intent = new Intent(ctxPadre, BrivoraActivity.class);
				    intent.putExtra("tipo","video");
				    intent.putExtra("in",AnimacionInString);
				    intent.putExtra("out",AnimacionOutString);
				    intent.putExtra("cerrar",cerrarImg);
				    // For video, the imagen extra carries corporativeImg, the same value as fondo,
				    // and the URL goes in the video extra.
				    intent.putExtra("imagen",corporativeImg);
				    intent.putExtra("fondo",corporativeImg);
				    intent.putExtra("video", StringImagen);
				    intent.putExtra("direccion",direccionFinal);
				    bn.didActivityLaunch();
					ctxPadre.startActivity(intent);
			    } catch (Exception e) {
					System.out.println("<brivora> Es necesario declarar la actividad de brivora en el Manifest.");
                	bn.didReceivefail();
				}
			}
		}
	}

	@Override
	protected void didRemoveView() {
	}

	@Override
	protected void didFinishAnimation() {
		isShow = true;
		if (tipoBanner == IMAGE) {
			insertarTiempoOutInterstitial();
		}
		else if (tipoBanner == VIDEO) {
			// The one-pixel video from cargarInterstitialVideo is resized to fill its parent and
			// centred only now, right before it starts.
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			p.addRule(RelativeLayout.CENTER_IN_PARENT);
			video.setLayoutParams(p);
			video.start();
		}
	}
	
	protected void insertarTiempoOutInterstitial() {
		// The task fires on the Timer thread and posts to mHandler, where it reports
		// didOutIntersticial before closing.
		taskOutInterstitial = new TimerTask() {
			public void run() {
				mHandler.post(new Runnable() {
					public void run() {
						bn.didOutIntersticial();
						onClickCerrarInterstitial();
					}
				});
			}
		};
		// A non-positive tiempoToOut turns auto-close off; positive values below 8000 ms are
		// raised to 8000 (3000 becomes 8000, 12000 stays), and the field itself is overwritten.
		if (tiempoToOut > 0) {
			if (tiempoToOut < 8000) {
				tiempoToOut = 8000;
			}
			Timer timerInt = new Timer();
			timerInt.schedule(taskOutInterstitial, tiempoToOut); 
		}
	}

	protected class MyVideoView extends VideoView {
		public MyVideoView(Context context) {
		    super(context);
		}
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	private void creoVideo() throws Exception {

    	video = new MyVideoView(ctxPadre);
    	// When playback ends, the interstitial closes through onClickCerrarInterstitial, without a
    	// didUserCloseAd.
    	video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mHandler.post(new Runnable() {
					public void run() {
						onClickCerrarInterstitial();
					}
				});
			}
		});
    	video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
			video.stopPlayback();
	    	Toast.makeText(ctxPadre,"Error reproduciendo video", Toast.LENGTH_SHORT).show();
	    	error = true;
			bn.didReceivefail();
			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener.
			return true;
				}
		});
    	video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			// Once prepared, the overlay and close button go over the video and the in-animation
			// runs on fondoVideo, while the video itself stays one pixel wide until
			// didFinishAnimation.
			public void onPrepared(MediaPlayer mp) {
				mHandler.post(new Runnable() {
					public void run() {
						pixel();
						fondoVideo.setBackgroundColor(Color.BLACK);
		                im = new ImageView(ctxPadre);
		                im.setId(bBanner);
		    			im.setOnClickListener(InterstitialBanner.this);
		    			viewDevuelta.addView(im, RelativeLayout.LayoutParams.FILL_PARENT,  RelativeLayout.LayoutParams.FILL_PARENT);
		    			crearBotonCerrar(viewDevuelta);
		    			cerrar.setOnClickListener(InterstitialBanner.this);
		    			cerrar.setId(ID_CLOSE_INT);
		                animate(AnimacionInString, fondoVideo, InterstitialBanner.this);
					}
				});
			}
		});
	}
	
	@Override
	public void setIn(String tipoIn) {
		// "0" picks a random in-animation from 1 to 5.
		if("0".equals(tipoIn)) {
			// Only the in-animation changes here; AnimacionOutString keeps its previous value,
			// which is "" if setIn never set it.
			Random r = new Random();
			AnimacionInString = "" + (r.nextInt(5)+1);
		}
		else if("1".equals(tipoIn)) {
			AnimacionInString = "8";
			AnimacionOutString = "21";
		}
		else if("2".equals(tipoIn)) {
			AnimacionInString = "3";
			AnimacionOutString = "22";
		}
		else if("3".equals(tipoIn)) {
			AnimacionInString = "2";
			AnimacionOutString = "23";
		}
		else if("4".equals(tipoIn)) {
			AnimacionInString = "1";
			AnimacionOutString = "24";
		}
		else {
			// Any other value, null included because equals is called on the literals, uses in "9"
			// and out "25".
			AnimacionInString = "9";
			AnimacionOutString = "25";
		}
	}
	
	/**
	 * Casts ctxPadre to Activity, so it throws ClassCastException for any other context; the two
	 * window flags are always set as an opposing pair.
	 */
	private void updateFullscreenStatus(boolean bUseFullscreen) {
        if(bUseFullscreen) {
            ((Activity)ctxPadre).getWindow().addFlags(
            	WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //Clear the not-fullscreen flag from the window's attributes.
            ((Activity)ctxPadre).getWindow().clearFlags(
            	WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        else {
            ((Activity)ctxPadre).getWindow().addFlags(
            	WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            //Clear the fullscreen flag from the window's attributes.
            ((Activity)ctxPadre).getWindow().clearFlags(
            	WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
	}

}
