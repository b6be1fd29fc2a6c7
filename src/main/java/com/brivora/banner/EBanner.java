/*
 * Shows an expandable ad: a 320x50 dp strip web view (ivBanner) stacked over a 320x200 dp
 * expansion web view (ivWeb) inside viewDevuelta, with an arrow that toggles between them.
 * actualizarBanner creates the views and loads both HTML payloads, and the first clean page finish
 * of ivWeb sizes viewDevuelta and reports the ad through bn. Once the view is added,
 * iniciarEBanner lays the layers out for the chosen position and starts the entry animation. When
 * that animation finishes, the banner may auto-expand and schedule its own collapse after 7 s.
 * expandirBanner and contraerBanner share isExpanded, paramsBanner and the fill-after
 * translations, and out and limpio share the timer field to tear everything down.
 */
package com.brivora.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Clase para banner expandible
 */
public class EBanner extends BannerClass {

	/**
	 * Both flechas and escuchaFlechas get this id, so onClick treats a tap on either the same way.
	 */
	private int ID_FLECHAS = 101;

	/**
	 * flechas draws the arrow image. escuchaFlechas has no image and is a larger 30x30 dp touch
	 * target whose visibility follows the expanded state.
	 */
	private ImageView flechas, escuchaFlechas;

	/** Capa que contiene el banner */
	private RelativeLayout layoutBanner;

	/** Capa que contiene el sub expandible */
	private RelativeLayout layoutExpand;

	/** Evento de autoplay */
	TimerTask taskAutoplay;

	/** Layouts de tamanyos */
	RelativeLayout.LayoutParams paramsBanner, paramsExpand;

	/** WebsViews */
	private WebView ivBanner;

	/** Flag para saber si esta expandido */
	private boolean isExpanded = false;

	/**
	 * Constructor del banner expandible
	 * 
	 * @param contextoPadre
	 * @param handler
	 * @param layoutActivity
	 */
	public EBanner(final Context contextoPadre, final Handler handler,
			final RelativeLayout layoutActivity) {
		super(contextoPadre, handler, layoutActivity);
	}

	/** Creo las imagenes. */
	@Override
	public void actualizarBanner() {
		// ivWeb carries the expansion content (StringRecurso) and ivBanner the strip
		// (StringImagen). Transparent backgrounds let the layers underneath show through.
		ivWeb = creoWeb(ctxPadre);
		ivWeb.setBackgroundColor(Color.TRANSPARENT);
		ivBanner = creoWeb(ctxPadre);
		ivBanner.setBackgroundColor(Color.TRANSPARENT);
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

		// Only ivWeb gets this client, so readiness and failure are judged by the expansion
		// content alone. The strip's load is not watched.
		ivWeb.setWebViewClient(new WebViewClient() {

			// The two flags separate the final page finish from finishes caused by redirects
			// during one load.
			boolean loadingFinished = true;

			boolean redirect = false;

			@Override
			public void onReceivedError(final WebView view,
					final int errorCode, final String description,
					final String failingUrl) {
				// Setting the shared error flag also blocks the success branch in onPageFinished
				// if that still fires after the failure.
				view.stopLoading();
				error = true;
				bn.didReceivefail();
				limpio();
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String urlNewString) {

				// A navigation that arrives while a page is still loading counts as a redirect, so
				// the next onPageFinished is treated as intermediate.
				if (!loadingFinished) {
					redirect = true;
				}

				// Returning true after loading the URL here keeps every navigation inside this
				// same view.
				view.loadUrl(urlNewString);

				return true;
			}

			@Override
			public void onPageStarted(final WebView view, final String url,
					final Bitmap favicon) {
				loadingFinished = false;
			}

			@Override
			public void onPageFinished(final WebView view, final String url) {

				try {
					// Trace of one clean load: onPageStarted sets loadingFinished false, then this
					// sets it true, and with primeraVez still true the ad is reported. A
					// redirected load instead goes to the else branch, which clears redirect so
					// the following finish can complete.
					if (!redirect) {
						loadingFinished = true;
					}

					// primeraVez makes the ad report only once, even if the web view loads further
					// pages later.
					if (loadingFinished && !redirect && !error && primeraVez) {
						primeraVez = false;
						LayoutParams alturas;
						// The in-app height is 250 dp (a 50 dp strip plus 200 dp of expansion). At
						// density 2 that gives 640x500 px, against 640x100 px for the plain strip.
						if (inAppAd) {
							alturas = new LayoutParams(
									(int) (320 * metrics.density),
									(int) (250 * metrics.density));
						} else {
							alturas = new LayoutParams(
									(int) (320 * metrics.density),
									(int) (50 * metrics.density));
						}

						viewDevuelta.setLayoutParams(alturas);

						bn.didReceivedAd(viewDevuelta);

					} else {
						redirect = false;
					}

				} catch (final Exception e) {
					// Any exception while sizing or reporting becomes a failure report rather than
					// a crash inside the WebView callback.
					error = true;
					System.out.println("<Brivora> Error loading Expandible Banner");
					bn.didReceivefail();
				}
			}
		});

		// The content is passed as inline HTML with a null encoding, after getImagenWeb wraps the
		// raw strings.
		ivWeb.loadData(getImagenWeb(StringRecurso), "text/html", null);

		ivBanner.loadData(getImagenWeb(StringImagen), "text/html", null);

		ivWeb.setHorizontalScrollBarEnabled(false);
		ivBanner.setHorizontalScrollBarEnabled(false);
	}

	/** Libero de memoria el banner */
	@Override
	public void limpio() {
		// Each group sits in its own try so a view that was never created (for example, after a
		// load error before didAddView) does not stop the remaining cleanup.
		eliminarRefresco();
		try {
			viewDevuelta.setVisibility(View.INVISIBLE);
			viewDevuelta.removeAllViews();
			layout.removeView(viewDevuelta);
			ivWeb.stopLoading();
		} catch (final NullPointerException e) {}

		// This detaches viewDevuelta from whatever parent actually holds it, which covers the case
		// where that parent is not layout.
		try {
			((ViewGroup) viewDevuelta.getParent()).removeView(viewDevuelta);
		} catch (final Exception e) {}

		try {
			layout.removeView(im);
			layout.removeView(ivWeb);
			layout.removeView(mWebView);
			layout.removeView(fondo);
			layout.removeView(cerrar);
			layout.removeView(pb);
			mWebView.stopLoading();
		} catch (final NullPointerException e) {}
		try {
			// Cancelling the shared timer drops any pending auto-collapse or delayed cleanup task.
			timer.cancel();
		} catch (final NullPointerException e) {}
		pararAudio();
	}

	/**
	 * Capturo el botón atrás. Si el banner esta abierto lo cierro
	 */
	@Override
	protected boolean onBackPressed() {
		boolean captura = true;
		try {
			// MobAd gets the first chance to consume the back press.
			if (MobAd.onBackPress()) {
				return true;
			}
		} catch (final Exception e) {}

		// When isExpand() reports the ad open, the press is consumed by closing it. Otherwise
		// false lets the activity handle back normally.
		if (isExpand()) {
			try {
				onClickCerrar();
			} catch (final Exception ex) {
			}
		} else {
			captura = false;
		}
		return captura;
	}

	@Override
	protected void out() {
		// A no-op listener on the click layer stops taps during the exit animation from reaching
		// onClickBanner.
		im.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {}
		});

		BannerClass.desaparece(viewDevuelta, false);
		eliminarInfo();

		eliminarRefresco();

		// The task posts to mHandler because TimerTask runs on the timer's thread, while the views
		// must be changed on the handler's thread.
		final TimerTask task = new TimerTask() {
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

		try {
			timer.cancel();
		} catch (final NullPointerException e) {}
		// The 500 ms delay lets desaparece run before limpio removes the views. Cancelling first
		// replaces any pending autoplay task on the same timer.
		timer = new Timer();
		timer.schedule(task, 500);
	}

	@Override
	protected void didAddView() {
		pixel();
		// iniciarEBanner needs the views that actualizarBanner created, so that method must have
		// run first.
		iniciarEBanner();
	}

	@Override
	protected void didRemoveView() {}

	@Override
	protected void didFinishAnimation() {

		insertarRefresco();
		if (comienzaExpandido) {
			expandirBanner();
			// taskAutoplay is kept in a field so a manual arrow tap in onClick can cancel the
			// scheduled collapse.
			taskAutoplay = new TimerTask() {
				@Override
				public void run() {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							contraerBanner();
						}
					});
				}
			};

			timer = new Timer();
			timer.schedule(taskAutoplay, 7000);
		}

	}

	/** Expande el banner */
	private void expandirBanner() {

		isExpanded = true;

		escuchaFlechas.setVisibility(View.VISIBLE);

		// The click layer grows to cover the whole 320x250 dp box while expanded, and didResizeAd
		// tells the host about the new size.
		im.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		bn.didResizeAd(320, 250);

		// In-app layouts start with the expansion layer parked 200 dp outside the visible strip
		// and slide it in. setFillAfter keeps the translated position, because layout positions
		// never change and contraerBanner animates back from the same offset.
		if (inAppAd) {

			// TOP: the strip and the expansion both move down 200 dp, so the expansion ends at
			// 0-200 dp and the strip at 200-250 dp.
			if (posVertical == BrivoraAd.TOP) {

				final TranslateAnimation custom = new TranslateAnimation(0, 0,
						0, 200 * metrics.density);
				custom.setDuration(500);
				custom.setFillAfter(true);
				custom.setStartOffset(0);

				final TranslateAnimation custom2 = new TranslateAnimation(0, 0,
						0, 200 * metrics.density);
				custom2.setDuration(500);
				custom2.setFillAfter(true);
				custom2.setStartOffset(0);
				layoutBanner.startAnimation(custom);
				layoutExpand.startAnimation(custom2);
				flechas.startAnimation(custom2);

			} else if (posVertical == BrivoraAd.BOTTOM) {
				// BOTTOM: the strip stays in place and only the expansion and arrow rise 200 dp
				// above it.
				final TranslateAnimation custom2 = new TranslateAnimation(0, 0,
						0, -200 * metrics.density);
				custom2.setDuration(500);
				custom2.setFillAfter(true);
				custom2.setStartOffset(0);
				layoutExpand.startAnimation(custom2);
				flechas.startAnimation(custom2);
			} else {
				// A custom vertical position below 200 dp leaves no room above the strip, so it
				// unfolds downward like TOP. For example, posVertical 150 gives (150-200)*density
				// < 0, while 300 takes the upward path.
				if ((posVertical - 200) * metrics.density < 0) {

					final TranslateAnimation custom = new TranslateAnimation(0,
							0, 0, 200 * metrics.density);
					custom.setDuration(500);
					custom.setStartOffset(50);
					custom.setFillAfter(true);
					custom.setStartOffset(0);

					final TranslateAnimation custom2 = new TranslateAnimation(
							0, 0, 0, 200 * metrics.density);
					custom2.setDuration(500);
					custom2.setFillAfter(true);
					custom2.setStartOffset(0);
					layoutExpand.startAnimation(custom2);
					flechas.startAnimation(custom2);
					layoutBanner.startAnimation(custom);
				} else {
					final TranslateAnimation custom2 = new TranslateAnimation(0,
							0, 0, -200 * metrics.density);
					custom2.setDuration(500);
					custom2.setFillAfter(true);
					custom2.setStartOffset(0);
					layoutExpand.startAnimation(custom2);
					flechas.startAnimation(custom2);
				}
			}

		} else {
			// Outside an app, the strip is pushed 200 dp down so the expansion layer behind it at
			// the top becomes visible.
			paramsBanner.setMargins(0, (int) (200 * metrics.density), 0, 0);
			layoutBanner.setLayoutParams(paramsBanner);
		}

	}

	/** Contrae el banner (oculta la parte expandida) */
	private void contraerBanner() {

		isExpanded = false;

		escuchaFlechas.setVisibility(View.INVISIBLE);

		// Each branch below reverses the matching translation in expandirBanner, ending at offset
		// 0, which is the untranslated layout position.
		bn.didResizeAd(320, 50);
		if (inAppAd) {
			// The click layer shrinks back to the strip size by reusing the strip's own params.
			im.setLayoutParams(paramsBanner);

			if (posVertical == BrivoraAd.TOP) {
				final TranslateAnimation custom = new TranslateAnimation(0, 0,
						0.5f + (200 * metrics.density), 0);
				custom.setDuration(500);
				custom.setFillAfter(true);
				custom.setStartOffset(0);

				final TranslateAnimation custom2 = new TranslateAnimation(0, 0,
						0.5f + (200 * metrics.density), 0);
				custom2.setDuration(500);
				custom2.setFillAfter(true);
				custom2.setStartOffset(0);
				layoutBanner.startAnimation(custom);
				layoutExpand.startAnimation(custom2);
				flechas.startAnimation(custom2);

			} else if (posVertical == BrivoraAd.BOTTOM) {

				final TranslateAnimation custom2 = new TranslateAnimation(0, 0,
						-200 * metrics.density, 0);
				custom2.setDuration(500);
				custom2.setFillAfter(true);
				custom2.setStartOffset(0);
				layoutExpand.startAnimation(custom2);
				flechas.startAnimation(custom2);
			} else {
				if ((posVertical - 200) * metrics.density < 0) {
					final TranslateAnimation custom2 = new TranslateAnimation(0,
							0, 200 * metrics.density, 0);
					custom2.setDuration(500);
					custom2.setFillAfter(true);
					custom2.setStartOffset(0);
					layoutExpand.startAnimation(custom2);
					flechas.startAnimation(custom2);
					layoutBanner.startAnimation(custom2);
				} else {
					final TranslateAnimation custom2 = new TranslateAnimation(0,
							0, 0.5f + (-200 * metrics.density), 0);
					custom2.setDuration(500);
					custom2.setFillAfter(true);
					custom2.setStartOffset(0);

					layoutExpand.startAnimation(custom2);
					flechas.startAnimation(custom2);
				}
			}
		} else {
			// With the margin removed, the strip covers the expansion layer again.
			paramsBanner.setMargins(0, 0, 0, 0);
			layoutBanner.setLayoutParams(paramsBanner);
		}

	}

	/**
	 * Builds the layout params for every layer for the chosen position, then adds the layers to
	 * viewDevuelta and starts the entry animation.
	 */
	private void iniciarEBanner() {

		LayoutParams alturas;

		if (inAppAd) {
			alturas = new LayoutParams((int) (metrics.density * 320),
					(int) (metrics.density * 250));
		} else {
			alturas = new LayoutParams((int) (metrics.density * 320),
					(int) (metrics.density * 50));
		}

		// The layer sizes are a 320x50 dp strip, a 320x200 dp expansion, a 30x20 dp arrow and a
		// 30x30 dp touch target, the last two aligned right.
		paramsBanner = new RelativeLayout.LayoutParams(
				(int) (metrics.density * 320), (int) (metrics.density * 50));
		paramsExpand = new RelativeLayout.LayoutParams(
				(int) (metrics.density * 320), (int) (metrics.density * 200));

		LayoutParams paramsFlechas = new RelativeLayout.LayoutParams(
				(int) (metrics.density * 30), (int) (metrics.density * 20));
		paramsFlechas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		LayoutParams paramsEscuchaFlechas = new RelativeLayout.LayoutParams(
				(int) (metrics.density * 30), (int) (metrics.density * 30));
		paramsEscuchaFlechas.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		if (inAppAd) {

			if (posVertical == BrivoraAd.TOP) {
				alturas.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsBanner.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsExpand.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsFlechas.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsEscuchaFlechas.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// TOP: the expansion's -200 dp top margin hides it above the box. The touch target
				// is placed 200 dp down, where the arrow ends up after expanding.
				paramsExpand.setMargins(0, (int) (-metrics.density * 200), 0, 0);
				paramsBanner.setMargins(0, 0, 0, 0);
				paramsFlechas.setMargins(0, 0, 0, 0);
				paramsEscuchaFlechas.setMargins(0, (int) (metrics.density * 200), 0, 0);

			} else if (posVertical == BrivoraAd.BOTTOM) {
				alturas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				paramsExpand.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				paramsBanner.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				paramsFlechas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				paramsEscuchaFlechas
						.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				// BOTTOM: a -150 dp bottom margin puts the 200 dp expansion at 200-400 dp of the
				// 250 dp box, behind and below the strip, ready to rise 200 dp.
				paramsExpand.setMargins(0, 0, 0,
						(int) (-metrics.density * 150));
				paramsBanner.setMargins(0, 0, 0, 0);
				paramsFlechas.setMargins(0, 0, 0,
						(int) (metrics.density * 30));
				paramsEscuchaFlechas.setMargins(0, 0, 0,
						(int) (metrics.density * 230));
			} else {
				alturas.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsBanner.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsFlechas.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				paramsEscuchaFlechas.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				if ((posVertical - 200) * metrics.density < 0) {
					paramsExpand.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					// The dp offsets are converted with density. At density 2, posHorizontal 10
					// and posVertical 150 give margins of 20 px left and 300 px top.
					alturas.setMargins((int) (metrics.density * posHorizontal),(int) (metrics.density * posVertical), 0, 0);
					paramsExpand.setMargins(0,(int) (-metrics.density * 200), 0, 0);
					paramsBanner.setMargins(0, 0, 0, 0);
					paramsFlechas.setMargins(0, 0, 0, 0);
					paramsEscuchaFlechas.setMargins(0,
							(int) (metrics.density * 200), 0, 0);

				} else {
					paramsExpand.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					// The box starts 200 dp above posVertical, so the strip itself lands at
					// posVertical. For example, 300 dp gives a 100 dp top margin plus the strip's
					// 200 dp margin.
					alturas.setMargins((int)(metrics.density * posHorizontal),
							(int)(metrics.density * (posVertical - 200)), 0, 0);
					paramsExpand.setMargins(0, 0, 0,
							(int)(-metrics.density * 150));
					paramsBanner.setMargins(0,
							(int)(metrics.density * 200), 0, 0);
					paramsFlechas.setMargins(0,
							(int)(metrics.density * 200), 0, 0);
					paramsEscuchaFlechas.setMargins(0, 0, 0, 0);
				}
			}
			// A posHorizontal of CENTER means the box is centered; any other value is used as a
			// left margin in dp.
			if (posHorizontal == BrivoraAd.CENTER)
				alturas.addRule(RelativeLayout.CENTER_HORIZONTAL);

		}

		// * Capa transparente que recoge el clic sobre el banner
		im = new ImageView(ctxPadre);
		// bBanner marks the transparent click layer. onClick checks for this value.
		im.setId(bBanner);
		im.setOnClickListener(this);

		layoutBanner = new RelativeLayout(ctxPadre);
		layoutExpand = new RelativeLayout(ctxPadre);

		// The order of addView below sets the stacking: expansion at the bottom, then the strip,
		// the click layer, the arrow and, last, the touch target on top.
		layoutBanner.addView(ivBanner, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		layoutExpand.addView(ivWeb, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		
		// Outside an app, viewDevuelta keeps the size set in onPageFinished.
		if(inAppAd)
			viewDevuelta.setLayoutParams(alturas);
		viewDevuelta.addView(layoutExpand, paramsExpand);
		viewDevuelta.addView(layoutBanner, paramsBanner);
		viewDevuelta.addView(im, paramsBanner);
		viewDevuelta.addView(flechas, paramsFlechas);
		// insertarInfo gets 1 for the top-anchored layouts and 0 for the bottom-anchored ones, the
		// same split used for positioning.
		if (brivoraInfo && inAppAd) {
			if (posVertical == BrivoraAd.BOTTOM) {
				insertarInfo(viewDevuelta, 0);
			} else if (posVertical == BrivoraAd.TOP) {
				insertarInfo(viewDevuelta, 1);
			} else {
				if ((posVertical - 200) * metrics.density < 0) {
					insertarInfo(viewDevuelta, 1);
				} else {
					insertarInfo(viewDevuelta, 0);
				}
			}
		}

		viewDevuelta.addView(escuchaFlechas, paramsEscuchaFlechas);

		// This instance is passed to animate as the callback target.
		animate(AnimacionInString, viewDevuelta, this);

	}

	/** Escucho cuando se hace un clic */
	@Override
	public void onClick(final View v) {

		try {

			if (v.getId() == ID_FLECHAS) {
				try {
					// Cancelling stops a manual toggle from being undone by the 7 s autoplay. When
					// autoplay never started, taskAutoplay is null and the exception is ignored.
					taskAutoplay.cancel();

				} catch (final Exception e) {}

				if (isExpanded) {
					contraerBanner();
				} else {
					expandirBanner();
				}
			}

			else if (v.getId() == bBanner) {

				// An open ad is collapsed before the banner click is handled.
				if (isExpanded)
					contraerBanner();
				onClickBanner();
			}

			else if (v.getId() == cerrarID) {
				onClickCerrar();
			}
		} catch (final Exception e) {}
	}
}
