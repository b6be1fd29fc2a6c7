package com.brivora.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Icono de información que se pone en cada anuncio. Al tocarlo abre la página de información de
 * Brivora con Web, sobre el layout de la aplicación o, si no lo hay, sobre la actividad.
 */
public class BrivoraInfo implements View.OnClickListener {

	private Context ctxPadre;
	private Handler mHandler;
	/** Layout del anuncio, donde va el icono */
	private RelativeLayout layoutAnuncio;
	/** Layout de la aplicación, puede ser null */
	private RelativeLayout layoutApp;
	/** Layout donde se monta la página */
	private RelativeLayout layoutPagina;
	private BannerClass banner;
	private String cerrarImg, fondoImg;
	private int posVertical = BrivoraAd.TOP;
	private int posHorizontal = 0;
	private TextView icono;
	private Web web;

	public BrivoraInfo(Context contextoPadre, Handler h, RelativeLayout rlAnuncio, RelativeLayout rlApp,
			BannerClass banner, String cerrar, String fondo) {
		ctxPadre = contextoPadre;
		mHandler = h;
		layoutAnuncio = rlAnuncio;
		layoutApp = rlApp;
		this.banner = banner;
		cerrarImg = cerrar;
		fondoImg = fondo;
	}

	/** @param pos BrivoraAd.TOP arriba, BrivoraAd.BOTTOM abajo */
	public void setPosVertical(int pos) {
		posVertical = pos;
	}

	/** @param pos 0 a la izquierda, cualquier otro valor a la derecha */
	public void setPosHorizontal(int pos) {
		posHorizontal = pos;
	}

	/** @param margen separación en dp del icono a los bordes del anuncio */
	public void insertarBrivoraIcon(int margen) {
		DisplayMetrics metrics = ctxPadre.getResources().getDisplayMetrics();
		// 20 dp rounded to the nearest pixel: at density 1.5, 20 * 1.5 + 0.5 = 30.5, giving 30 px.
		int lado = (int) (20 * metrics.density + 0.5f);
		int m = (int) (margen * metrics.density + 0.5f);
		icono = new TextView(ctxPadre);
		icono.setText("i");
		icono.setTextColor(Color.WHITE);
		icono.setBackgroundColor(Color.DKGRAY);
		icono.setGravity(Gravity.CENTER);
		icono.setOnClickListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(lado, lado);
		// Any value other than BrivoraAd.TOP puts the icon at the bottom.
		params.addRule(posVertical == BrivoraAd.TOP ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(posHorizontal == 0 ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(m, m, m, m);
		layoutAnuncio.addView(icono, params);
	}

	/**
	 * icono is set only by insertarBrivoraIcon. Called before that, this throws
	 * NullPointerException.
	 */
	public void bringToFront() {
		icono.bringToFront();
	}

	@Override
	public void onClick(View v) {
		// A second tap while the page is open does nothing.
		if (web != null) return;
		// The page layer is chosen or created on the first tap and reused for later ones.
		if (layoutPagina == null) {
			layoutPagina = layoutApp;
			if (layoutPagina == null) {
				// With no app layout, ctxPadre must be an Activity, or the cast below throws.
				layoutPagina = new RelativeLayout(ctxPadre);
				((Activity) ctxPadre).addContentView(layoutPagina, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		// The override clears web when the page's close button is tapped. After that, onBackPress
		// returns false and the icon can open the page again.
		web = new Web(ctxPadre, banner, layoutPagina, mHandler, BrivoraAd.getServidor() + "/info.html", cerrarImg, fondoImg) {
			@Override
			public void onClick(View v) {
				// El botón cerrar de la página
				super.onClick(v);
				web = null;
			}
		};
		try {
			web.cargaPagina();
		} catch (Exception e) {
			// If loading fails, web is cleared so the next tap tries again.
			web = null;
		}
	}

	/**
	 * Cierra la página si está abierta.
	 * @return true si había una página abierta
	 */
	public boolean onBackPress() {
		if (web == null) return false;
		web.cerrarWeb();
		web = null;
		return true;
	}

	/** Quita el icono y la página */
	public void eliminar() {
		if (web != null) web.limpio();
		web = null;
		try {
			((ViewGroup) icono.getParent()).removeView(icono);
		} catch (Exception e) {}
		// Only a layer this class added is removed; the app's own layout stays in place.
		if (layoutPagina != null && layoutPagina != layoutApp) {
			try {
				((ViewGroup) layoutPagina.getParent()).removeView(layoutPagina);
			} catch (Exception e) {}
		}
	}
}
