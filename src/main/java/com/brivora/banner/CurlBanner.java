package com.brivora.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Banner curl: una esquina doblada arriba o abajo que, al tocarla, descubre el anuncio con un
 * botón cerrar. El toque sobre el anuncio abre el landing como en los demás banners; la limpieza,
 * la salida y el refresco son los de Banner.
 */
public class CurlBanner extends Banner {

	/** Posición de la esquina */
	public static final int ARRIBA = 0;
	public static final int ABAJO = 1;

	/** IDs de la esquina y del botón que vuelve a cubrir el anuncio */
	private final int ID_ESQUINA = 3;
	/**
	 * onClick routes taps by ID, so these must differ from bBanner, the ID of the tap-catching
	 * image.
	 */
	private final int ID_CUBRIR = 4;

	private int layoutID = 0;
	private int posicionCurl = ARRIBA;
	private boolean descubierto = false;
	private ImageView esquina;
	/** Capa con el anuncio, oculta hasta que se toca la esquina */
	private RelativeLayout anuncio;

	public CurlBanner(Context contextoPadre, Handler h, RelativeLayout rl) {
		super(contextoPadre, h, rl);
	}

	/**
	 * @param id id del RelativeLayout a pantalla completa de la aplicación; BrivoraAd ya lo busca y
	 *           lo pasa al constructor como layout.
	 */
	public void setLayoutID(int id) {
		layoutID = id;
	}

	/** @param pos ARRIBA o ABAJO */
	public void setPosicionCurl(int pos) {
		posicionCurl = pos;
	}

	@Override
	public void actualizarBanner() {
		ivWeb.setWebViewClient(new WebViewClient() {
			// These two flags let crearCurl run only after a load that was not a redirect.
			boolean loadingFinished = true;
			boolean redirect = false;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				if (!loadingFinished) {
					redirect = true;
				}
				// Every URL loads inside this WebView. Returning true keeps the system from
				// handling it.
				view.loadUrl(urlNewString);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingFinished = false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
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
					// primeraVez makes crearCurl run once per banner, even if the page loads
					// again.
					if (loadingFinished && !redirect && !error && primeraVez) {
						primeraVez = false;
						crearCurl();
					} else {
						redirect = false;
					}
				} catch (Exception e) {
					// Any failure while building the curl is reported to the listener as a failed
					// ad.
					error = true;
					System.out.println("<Brivora> Error loading curl ad.");
					bn.didReceivefail();
				}
			}
		});
		ivWeb.setHorizontalScrollBarEnabled(false);
		ivWeb.setVerticalScrollBarEnabled(false);
		ivWeb.loadData(getImagenWeb(StringRecurso), "text/html", null);
		ivWeb.setBackgroundColor(Color.TRANSPARENT);
	}

	/** Monta el anuncio oculto y la esquina que lo descubre */
	private void crearCurl() {
		viewDevuelta.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

		anuncio = new RelativeLayout(ctxPadre);
		anuncio.addView(ivWeb, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		im = new ImageView(ctxPadre);
		im.setId(bBanner);
		im.setOnClickListener(this);
		// This empty image lies over the web view and catches taps. Its ID bBanner sends them to
		// Banner.onClick.
		anuncio.addView(im, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		// The layer stays hidden until the corner is tapped. It is added before the corner, so the
		// corner draws above it.
		anuncio.setVisibility(View.INVISIBLE);
		viewDevuelta.addView(anuncio, RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		if (brivoraInfo) {
			insertarInfo(anuncio, 1);
		}

		// La esquina doblada es un cuadrado gris de 50 dp
		int lado = (int) (50 * metrics.density + 0.5f);
		esquina = new ImageView(ctxPadre);
		esquina.setId(ID_ESQUINA);
		esquina.setBackgroundColor(Color.LTGRAY);
		esquina.setOnClickListener(this);
		RelativeLayout.LayoutParams paramsEsquina = new RelativeLayout.LayoutParams(lado, lado);
		paramsEsquina.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsEsquina.addRule(posicionCurl == ARRIBA ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
		viewDevuelta.addView(esquina, paramsEsquina);

		animate("9", viewDevuelta, this);
		bn.didReceivedAd(viewDevuelta);
	}

	/** Descubre el anuncio y pone el botón cerrar */
	private void descubrir() {
		descubierto = true;
		// The refresh stops while the ad is uncovered, so no new ad replaces it; cubrir starts it
		// again.
		eliminarRefresco();
		esquina.setVisibility(View.INVISIBLE);
		anuncio.setVisibility(View.VISIBLE);
		aparece(anuncio, false);
		// crearBotonCerrar assigns cerrar. Its ID and listener are set afterwards so that its tap
		// reaches cubrir.
		crearBotonCerrar(viewDevuelta);
		cerrar.setId(ID_CUBRIR);
		cerrar.setOnClickListener(this);
		bn.didResizeAd(-1, -1);
	}

	/** Vuelve a cubrir el anuncio con la esquina */
	private void cubrir() {
		descubierto = false;
		// The close button is removed rather than hidden, so findViewById(ID_CUBRIR) finds nothing
		// while the ad is covered.
		viewDevuelta.removeView(cerrar);
		anuncio.setVisibility(View.INVISIBLE);
		esquina.setVisibility(View.VISIBLE);
		bn.didResizeAd(50, 50);
		insertarRefresco();
	}

	@Override
	public void onClick(View v) {
		// Exceptions from the tap handlers are dropped.
		try {
			if (v.getId() == ID_ESQUINA) {
				descubrir();
			} else if (v.getId() == ID_CUBRIR) {
				cubrir();
			} else {
				super.onClick(v);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected boolean onBackPressed() {
		// Banner's own back handling comes first. Back covers the ad only when that does nothing.
		if (super.onBackPressed()) {
			return true;
		}
		if (descubierto) {
			cubrir();
			return true;
		}
		return false;
	}
}
