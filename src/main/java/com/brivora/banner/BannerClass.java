package com.brivora.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Abstract base for a banner. Subclasses supply the back handling, refresh, cleanup and the
 * didFinishAnimation, didAddView and didRemoveView callbacks. Timer tasks run on background
 * threads, so every view change they cause is posted through mHandler to the main thread.
 */
public abstract class BannerClass implements View.OnClickListener {

	/** Contexto padre */
	protected Context ctxPadre;
	/** Handler que permite ejecutar los cambios de la interfaz en el hilo principal desde los timers */
	protected Handler mHandler;
	/** TimerTask que notifica el fin del tiempo de refresco del banner */
	protected TimerTask taskRefresco;
	/** Timers de las animaciones y del refresco del banner */
	protected Timer timer, timerRefrescoBanner;
	/** Duración en milisegundos de las animaciones de aparición y desaparición */
	protected static final int T_APARICION = 500;
	/** Variable de posición vertical del banner */
	protected int posVertical = BrivoraAd.TOP;
	/** Variable de posición horizontal del banner */
	protected int posHorizontal = BrivoraAd.CENTER;
	/** ID del botón cerrar */
	protected final int cerrarID = 1;
	/** ID del botón del banner */
	protected final int bBanner = 2;
	/** Tiempo hasta el refresco cuando el tiempo de refresco es 0. En milisegundos, por defecto 0 */
	protected int tiempoToOut = 0;
	/** Botón cerrar e imagen de fondo del landing */
	protected ImageView cerrar, fondo;
	protected WebView ivWeb;
	/** Layout donde se muestra el banner */
	protected RelativeLayout layout;
	/** Tiempo de refresco de los banners */
	protected int tiempoRefresh = 25000;
	/** Animación de entrada, recurso, audio y direcciones del banner */
	protected String AnimacionInString = "", StringRecurso = "",
			StringAudio = "", direccionFinal = "", direccionBrivora = "",
			pixel = "";
	/* WebView del landing InApp */
	protected WebView mWebView;
	protected BrivoraViewInterna viewDevuelta;
	/**
	 * error blocks loading, pings and view updates while the landing is closing. lockPixel and
	 * lock_Ping make the pixel and ping fire once.
	 */
	protected boolean comienzaExpandido = false, lockPagina = false,
			lockPixel = false, lock_Ping = false, error = false,
			primeraVez = true, loadingFinished = false, redirect = false,
			isExpand = false, brivoraInfo = false;
	protected ImageView im;
	protected ProgressBar pb;
	protected BannerNotification bn;
	protected String cerrarImg = "", flechaImg = "", videoxImg = "",
			corporativeImg = "";
	protected boolean inAppAd = false;
	protected int tipoLanding = 0;
	protected BrivoraInfo MobAd;
	protected DisplayMetrics metrics;
	protected MediaPlayer mpl;
	/**
	 * This 1000 ms is the length of the landing entry and exit animations and of most banner
	 * animations. The close cleanup waits this plus 50 ms.
	 */
	protected static final int TIEMPO_ANIMACION_WEB = 1000;
	protected String StringImagen;
	protected final boolean debugMode = false;

	/**
	 * @param contextoPadre contexto de la aplicación
	 * @param h handler para ejecutar en el hilo principal
	 * @param rl layout donde se muestra el banner
	 * */
	public BannerClass(Context contextoPadre, Handler h, RelativeLayout rl) {
		ctxPadre = contextoPadre;
		// The WebView is built in the constructor, so the banner must be created on the main
		// thread.
		ivWeb = creoWeb(contextoPadre);
		layout = rl;
		mHandler = h;
		viewDevuelta = new BrivoraViewInterna(contextoPadre, this);
		// Display metrics are read once. Later size changes, such as a rotation, are not seen by
		// the flip pivot or the 80% test.
		metrics = contextoPadre.getResources().getDisplayMetrics();
	}

	public static int getTiempoAnimacionWeb() {
		/**
		 * @return tiempo de animación para la apertura del landing.
		 *         Con éste método puede verse dicho valor, a modo informativo.
		 *         El valor es de un segundo.*/
		return BannerClass.TIEMPO_ANIMACION_WEB;
	}

	protected abstract boolean onBackPressed();

	public void setTipoLanding(int tipo) {
		/**
		 * Se pueden establecer animaciones según la forma de aparecer del landing que se utilice.
		 *
		 * Valores posibles:
		 * 	0- Animación por defecto, el landing se desliza de abajo hacia arriba.
		 * 	1- El landing aparece con un fundido.
		 * 	2- El landing flipea, con un movimiento de rotación en el eje vertical.
		 * 	3- El landing aparece escalando desde el centro.
		 * 	4- Se carga el landing sin animación.
		 *
		 *
		 * @param tipo tipo de animación que se usará en el landing al ser presentado */
		this.tipoLanding = tipo;
	}

	public abstract void actualizarBanner();

	public void setInAppAd(boolean enable) {
		/**Habilitar el BrivoraInApp*/
		inAppAd = enable;
	}

	public void enableBrivoraInfo(boolean enableInfo) {
		brivoraInfo = enableInfo;
	}

	public void setStringRecursos(String string64cerrar, String string64flecha,
								  String string64videox, String string64corporative) {
		/**
		 * @param Inserta los recursos de las imagenes de Brivora en base 64. Todas las
		 *                 imagenes deben estar en base 64 y sin interlineado.*/
		// Botón cerrar
		cerrarImg = string64cerrar;
		flechaImg = string64flecha;
		videoxImg = string64videox;
		// Imagen de fondo del landing
		corporativeImg = string64corporative;
	}

	public void setBannerNotificationListener(BannerNotification banNot) {
		/**
		 * @param Permite obtener estadísticas sobre el uso de los banner directamente recibidos, la interfaz devuelve los siguientes métodos:
		 * doPing(String url); Se notifa cada vez que se genera un ping.
		 * didReceivefail(); Se notifica que se ha producido un error.
		 * didUserClickAd(); Se notifica que se ha hecho click en el banner.
		 *	didActivityLaunch(); Se notifica que se ha lanzado una interfaz web brivora.
		 * */
		this.bn = banNot;
	}

	public void setAudio(String url) {
		StringAudio = url;
	}

	public abstract void limpio();

	/**
	 * @param comienza expandido el banner
	 * */
	public void setComenzarExpandido(boolean enableComenzarExpandido) {
		this.comienzaExpandido = enableComenzarExpandido;
	}

	/**
	 * @param Establece la dirección final que se abre al hacer click en el banner.
	 * */
	public void setDireccionFinal(String urlClickFinal) {
		this.direccionFinal = urlClickFinal;
	}

	/**
	 * Establece la dirección del pixel de impresión.
	 * @param Url de referencia para el envío del  pixel 1x1
	 * */
	public void setPixel(String urlPixel) {
		this.pixel = urlPixel;
	}

	/**
	 * @param Establece la dirección a la que se hará el ping a Brivora.
	 **/
	public void setDireccionBrivora(String urlBrivora) {
		this.direccionBrivora = urlBrivora;
	}

	/**
	 * @param Establece el tiempo de refresco del banner, por defecto es 25000milisg. Si se establece 0 el tiempo será el definido por la variable timeToOut.
	 **/
	public void setTiempoRefresco(int refresco) {
		tiempoRefresh = refresco;
	}

	/**
	 * @param Establece el tiempo de refresco usado cuando el tiempo de refresco es 0, por defecto es 0.
	 **/
	public void setTimeToOutBanner(int time) {

		tiempoToOut = time;
	}

	/**
	 * @param img imagen del banner
	 * */
	public void setImagen(String img) {
		StringImagen = img;
	}

	/**
	 * @param res recurso del banner
	 * */
	public void setResource(String res) {
		this.StringRecurso = res;
	}

	/**
	 * @param tipoIn número de la animación de entrada del banner
	 * */
	public void setIn(String tipoIn) {
		this.AnimacionInString = tipoIn;
	}

	/**@param posV posicion vertical del baner.
	 * @param posH posición horizontal del banner. **/
	public void setPosicion(int posV, int posH) {
		
		posVertical = posV;
		posHorizontal = posH;
	}

	/** Método que crear un WebView basicamente para embeber su uso **/
	protected WebView creoWeb(Context ctx) {
		/** Se crea el WebView indicado como interno **/
		WebView web = new WebView(ctx);
		web.getSettings().setGeolocationEnabled(true);
		/** Habilita JavaScript en la web */
		web.getSettings().setJavaScriptEnabled(true);
		/** Añadido para que pueda adaptar la imagen al tamaño disponible */
		web.getSettings().setLoadWithOverviewMode(true);
		// The wide viewport together with overview mode zooms the page out so its full width fits
		// the view.
		web.getSettings().setUseWideViewPort(true);
		/** Añadido para que pueda hacer zooom en la imagen en caso que sea superior al view disponible */
		web.getSettings().setBuiltInZoomControls(true);
		/** Permite que no aparezca el recuadro para mover el contenido*/
		web.setVerticalScrollBarEnabled(false);
		web.setHorizontalScrollBarEnabled(false);
		web.setEnabled(true);
		return web;
	}

	/* ----------------------------------------------FUNCIONES DE ANIMACIONES ------------------------------------------------------------ */
	public static void aparece(View v, boolean escale) {
		/** Ésta funcion hace aparecer la imagen desde el centro hacia afera, o aparece de froma clasica
		 * @param imagen a aparecer con la escala */
		if (escale == true) {
			// Pivot 0.5, 0.5 relative to the view scales from and to its centre.
			ScaleAnimation so = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			so.setDuration(T_APARICION);
			so.setFillAfter(true);
			v.startAnimation(so);
		} else {
			AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
			aa.setDuration(T_APARICION);
			aa.setFillAfter(true);
			// Comienza la animación
			v.startAnimation(aa);
		}
	}

	public static void desaparece(View v, boolean escale) {
		/** Ésta funcion hace desaparecer la imagen desde centro hacia los lados, o desaparece con el efecto de forma clasica
		 * @param imagen a desaparecer con o sin la escala */
		if (escale == true) {
			ScaleAnimation so = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			so.setDuration(T_APARICION);
			so.setFillAfter(true);
			// Comienza la animación
			v.startAnimation(so);
		} else {
			AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
			aa.setDuration(T_APARICION);
			aa.setFillAfter(true);
			// Comienza la animación
			v.startAnimation(aa);
		}
	}

	public void flipIn(View vInicial, View vFinal, int duracion) {
		/** Función que permite dar una animación FlipIn, la acción se da sobre el parametro vFinal
		 * @param vInicial view inicial, usado la opacidad para que se de un buen efecto de pase de una a otra
		 * @param vFinal view final, donde se ejecuta la animación FlipIn
		 * @param duracion tiempo de ejecución de la animación */
		FlipAnimation flipAnim = new FlipAnimation(180, 0,
				(metrics.widthPixels) / 2, 0, 0.7f,
				FlipAnimation.ScaleUpDownEnum.SCALE_NONE);
		flipAnim.setDuration(duracion);
		AlphaAnimation aa2 = new AlphaAnimation(0.0f, 1.0f);
		// The fade on vInicial is centred on the middle of the flip. With 1000 ms it starts at 450
		// ms and lasts 100 ms, ending at 550 ms.
		aa2.setStartOffset(duracion / 2 - duracion / 20);
		aa2.setDuration(duracion / 10);
		vInicial.startAnimation(aa2);
		vFinal.startAnimation(flipAnim);
	}

	public void flipOut(View vInicial, View vFinal, int duracion) {
		/** Función que permite dar una animación FlipOut, la acción se da sobre el parametro vFinal
		 * @param vInicial view inicial, usado la opacidad para que se de un buen efecto de pase de una a otra
		 * @param vFinal view final, donde se ejecuta la animación FlipOut
		 * @param duracion tiempo de ejecución de la animación */
		FlipAnimation flipAnim = new FlipAnimation(180, 0,
				(metrics.widthPixels) / 2, 0, 0.7f, FlipAnimation.ScaleUpDownEnum.SCALE_NONE);
		flipAnim.setDuration(duracion);
		AlphaAnimation aaBot = new AlphaAnimation(1.0f, 0.0f);
		aaBot.setStartOffset(duracion / 2 - duracion / 20);
		// Same timing as flipIn, but it fades out and keeps alpha 0 afterwards because of
		// setFillAfter.
		aaBot.setDuration(duracion / 10);
		aaBot.setFillAfter(true);
		vInicial.startAnimation(aaBot);
		vFinal.startAnimation(flipAnim);
	}

	private void flip(View vFinal, int duracion) {
		/** Función que permite dar una animación FlipInY, la acción se da sobre el parametro vFinal
		 * @param vFinal view final, donde se ejecuta la animación flip
		 * @param duracion tiempo de ejecución de la animación */
		FlipAnimation flipAnim = new FlipAnimation(0, 360,
				(metrics.widthPixels) / 2, 0.5f, 0.01f,FlipAnimation.ScaleUpDownEnum.SCALE_UP);
		flipAnim.setDuration(duracion);
		vFinal.startAnimation(flipAnim);

	}

	/**
	 * @param stringAnimacion string con el número de la animación corrspondiente
	 * @param v vista a la que se le aplica la animación
	 * @param banner elemento padre
	 * */
	protected void animate(String stringAnimacion, View v,
			final BannerClass banner) {

			/* Cancelamos los procesos anteriores */
			try {timer.cancel();} catch (Exception e) {}
		
			// The pending animation timer is cancelled first, so tasks from an earlier animate
			// call can't fire over this one. An empty or non-numeric string picks a random type
			// from 1 to 4. A number that matches no branch starts nothing and never calls
			// didFinishAnimation.
			int tipoAnimacion;
			/* Valoramos el valor tipo de animacion entero, en el caso de que esté vacío o no sea un número se elige de manera aleatoria */
			if (stringAnimacion.equals("")) {
				Random r = new Random();
				// nextInt(4) gives 0..3, so the result is 1..4.
				tipoAnimacion = r.nextInt(4) + 1;
			} else {
				try {
					tipoAnimacion = Integer.parseInt(stringAnimacion);
				} catch (NumberFormatException ex) {
					Random r = new Random();
					tipoAnimacion = r.nextInt(4) + 1;
				}
			}
			if (tipoAnimacion == 10) {
				/** Animación: entrada desde la izquierda */
				TranslateAnimation a = new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, -1.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f);
				a.setDuration(TIEMPO_ANIMACION_WEB);
				a.setFillAfter(true);
				v.startAnimation(a);

				TimerTask task = new TimerTask() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								banner.didFinishAnimation();
							}
						});
						
					}
				};
				timer = new Timer();
				timer.schedule(task, TIEMPO_ANIMACION_WEB);

			} else if (tipoAnimacion == 9) {
				/** Animación: Appear. Se produce un fundido a la imagen de su posición original */
				aparece(v, false);
				TimerTask task = new TimerTask() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								banner.didFinishAnimation();
							}
						});
						
					}
				};
				timer = new Timer();
				timer.schedule(task, TIEMPO_ANIMACION_WEB);
			} else if (tipoAnimacion == 8) {

				/** Animación: flipIn desde el eje y.
				 * El rotate es en el eje vertical y se emplea con la configuración anterior. */
				if (layout != null) {
					flipIn(v, layout, TIEMPO_ANIMACION_WEB);
				} else {
					FlipAnimation flipAnim = new FlipAnimation(0, 360,
							(metrics.widthPixels) / 2, 0.5f, 0.001f,
							FlipAnimation.ScaleUpDownEnum.SCALE_UP);
					flipAnim.setDuration(TIEMPO_ANIMACION_WEB);
					flipAnim.setFillAfter(true);
					v.startAnimation(flipAnim);
				}

				TimerTask task = new TimerTask() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								banner.didFinishAnimation();
							}
						});
						
					}
				};
				timer = new Timer();
				timer.schedule(task, TIEMPO_ANIMACION_WEB);

			} else if (tipoAnimacion == 7) {
				/** Animación: combinación de efectos (Rotate, Alpha, Scale y Translate) */
				boolean isTranslationEnabled = true, isAlphaEnabled = false, isScaledEnabled = true, isRotatedEnabled = true, isRepeatEnabled = false;

				// With the literal flags above, this random selection runs only if all five are
				// set to false.
				if (!isTranslationEnabled && !isAlphaEnabled && !isScaledEnabled && !isRotatedEnabled && !isRepeatEnabled) {
					int efecto = (int) (Math.random() * 3);
					if (efecto == 0) {
						isTranslationEnabled = true;
					} else {
						isTranslationEnabled = false;
					}
					efecto = (int) (Math.random() * 4);
					if (efecto == 0) {
						isAlphaEnabled = true;
					} else {
						isAlphaEnabled = false;
					}
					efecto = (int) (Math.random() * 4);
					if (efecto == 0) {
						isScaledEnabled = true;
					} else {
						isScaledEnabled = false;
					}
					efecto = (int) (Math.random() * 4);
					if (efecto == 0) {
						isRotatedEnabled = true;
					} else {
						isRotatedEnabled = false;
					}
					efecto = (int) (Math.random() * 6);
					if (efecto == 0) {
						isRepeatEnabled = true;
					} else {
						isRepeatEnabled = false;
					}
				}

				AnimationSet sa = new AnimationSet(true);
				RotateAnimation ra;
				AlphaAnimation aa;
				ScaleAnimation so;
				TranslateAnimation anim;

				// The repeat count is only applied to the alpha animation, so repeat forces alpha
				// on.
				if (isRepeatEnabled == true) {
					isAlphaEnabled = true;
				}

				if (isRotatedEnabled) {
					int giro = (int) (Math.random() * 2);
					if (giro == 0) {
						ra = new RotateAnimation(180, 360,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
					} else {
						ra = new RotateAnimation(180, 0,
								Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
					}
					ra.setDuration(TIEMPO_ANIMACION_WEB);
					sa.addAnimation(ra);
				}

				if (isAlphaEnabled) {
					aa = new AlphaAnimation(0.0f, 1.0f);
					aa.setDuration(TIEMPO_ANIMACION_WEB);
					aa.setFillAfter(true);
					aa.reset();
					if (isRepeatEnabled) {
						// A repeat count of 2 plays the fade three times, 3000 ms in total, which
						// outlasts the 1200 ms finish callback.
						aa.setRepeatCount(2);
					}
					sa.addAnimation(aa);
				}

				if (isScaledEnabled) {
					so = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
							Animation.RELATIVE_TO_SELF, 0.5f,
							Animation.RELATIVE_TO_SELF, 0.5f);
					// The scale runs 1.2 x 1000 = 1200 ms, the longest part of the set. The finish
					// timer below waits the same 1200 ms.
					so.setDuration((int) (TIEMPO_ANIMACION_WEB * 1.2));
					sa.addAnimation(so);
				}

				if (isTranslationEnabled) {
					int entradaBanner;
					// Rotating sets choose among eight entries, the four edges plus four corners
					// (0..7). Otherwise only the four edges (0..3) are used.
					if (isRotatedEnabled) {
						entradaBanner = (int) (Math.random() * 8);
					} else {
						entradaBanner = (int) (Math.random() * 4);
					}
					if (entradaBanner == 0) {
						anim = new TranslateAnimation(
								Animation.RELATIVE_TO_PARENT, 0,
								Animation.RELATIVE_TO_PARENT, 0.0f,
								Animation.RELATIVE_TO_PARENT, -1.0f,
								Animation.RELATIVE_TO_PARENT, 0.0f);
					} else if (entradaBanner == 1) {
						anim = new TranslateAnimation(
								Animation.RELATIVE_TO_PARENT, 0,
								Animation.RELATIVE_TO_PARENT, 0.0f,
								Animation.RELATIVE_TO_PARENT, 1.0f,
								Animation.RELATIVE_TO_PARENT, 0.0f);
					} else if (entradaBanner == 2) {
						anim = new TranslateAnimation(
								Animation.RELATIVE_TO_PARENT, -1.0f,
								Animation.RELATIVE_TO_PARENT, 0,
								Animation.RELATIVE_TO_PARENT, 0,
								Animation.RELATIVE_TO_PARENT, 0);
					} else if (entradaBanner == 3) {
						anim = new TranslateAnimation(
								Animation.RELATIVE_TO_PARENT, 1.0f,
								Animation.RELATIVE_TO_PARENT, 0,
								Animation.RELATIVE_TO_PARENT, 0,
								Animation.RELATIVE_TO_PARENT, 0.0f);
					} else if (entradaBanner == 4) {
						anim = new TranslateAnimation(
								Animation.RELATIVE_TO_PARENT, -1.0f,
								Animation.RELATIVE_TO_PARENT, 0,
								Animation.RELATIVE_TO_PARENT, -1.0f,
								Animation.RELATIVE_TO_PARENT, 0.0f);
					} else if (entradaBanner == 5) {
						anim = new TranslateAnimation(
								Animation.RELATIVE_TO_PARENT, 1.0f,
								Animation.RELATIVE_TO_PARENT, 0,
								Animation.RELATIVE_TO_PARENT, -1.0f,
								Animation.RELATIVE_TO_PARENT, 0.0f);
					} else if (entradaBanner == 6) {
						anim = new TranslateAnimation(
								Animation.RELATIVE_TO_PARENT, -1.0f,
								Animation.RELATIVE_TO_PARENT, 0,
								Animation.RELATIVE_TO_PARENT, 1.0f,
								Animation.RELATIVE_TO_PARENT, 0.0f);
					} else if (entradaBanner == 7) {
						anim = new TranslateAnimation(
								Animation.RELATIVE_TO_PARENT, 1.0f,
								Animation.RELATIVE_TO_PARENT, 0,
								Animation.RELATIVE_TO_PARENT, 1.0f,
								Animation.RELATIVE_TO_PARENT, 0.0f);
					} else {
						anim = new TranslateAnimation(
								Animation.RELATIVE_TO_PARENT, -1.0f,
								Animation.RELATIVE_TO_PARENT, -1.0f,
								Animation.RELATIVE_TO_PARENT, 0,
								Animation.RELATIVE_TO_PARENT, 0.0f);
					}

					anim.setDuration(TIEMPO_ANIMACION_WEB);
					anim.setFillAfter(true);
					anim.reset();

					sa.addAnimation(anim);
				}
				sa.start();
				sa.startNow();
				v.startAnimation(sa);
				TimerTask task = new TimerTask() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								banner.didFinishAnimation();
							}
						});
						
					}
				};
				timer = new Timer();
				// 1200 ms matches the scale duration, so didFinishAnimation fires after the whole
				// set has ended.
				timer.schedule(task, (int) (TIEMPO_ANIMACION_WEB * 1.2));

			} else if (tipoAnimacion == 1) {
				/** Animación: sin animación */
				banner.didFinishAnimation();
				
			} else if (tipoAnimacion == 2) {
				/** Animación: aparece desde abajo con fundido */
				AnimationSet sa = new AnimationSet(true);

				TranslateAnimation anim = new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 1.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f);

				anim.setDuration(TIEMPO_ANIMACION_WEB);
				anim.setFillAfter(true);
				anim.reset();

				AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
				aa.setDuration(TIEMPO_ANIMACION_WEB);
				aa.setFillAfter(true);
				aa.reset();

				sa.addAnimation(anim);
				sa.addAnimation(aa);
				sa.start();
				sa.start();
				v.startAnimation(sa);
				TimerTask task = new TimerTask() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								banner.didFinishAnimation();
							}
						});
						
					}
				};
				timer = new Timer();
				// The translate and fade take 1000 ms. The callback waits 1200 ms, leaving a 200
				// ms margin.
				timer.schedule(task, (int) (TIEMPO_ANIMACION_WEB * 1.2));

			} else if (tipoAnimacion == 3) {
				// Animación : Appear escalando
				ScaleAnimation so = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				so.setDuration(TIEMPO_ANIMACION_WEB);
				so.reset();
				v.clearAnimation();
				v.startAnimation(so);
				TimerTask task = new TimerTask() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								banner.didFinishAnimation();
							}
						});
						
					}
				};
				timer = new Timer();
				// The scale takes 1000 ms and the callback waits 1200 ms.
				timer.schedule(task, (int) (TIEMPO_ANIMACION_WEB * 1.2));

			} else if (tipoAnimacion == 4) {
				/** Animación del bote escalonado */
				TranslateAnimation a = new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, -1.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f);
				// The first drop takes 500 ms. Each later bounce is scheduled on the same Timer at
				// an offset from this call, and each new step starts at the vertical position
				// where the previous one ended.
				a.setDuration(500);
				a.setFillAfter(true);
				a.setInterpolator(new AccelerateInterpolator(1.0f));
				a.reset();
				v.clearAnimation();
				v.startAnimation(a);
				v.setEnabled(true);

				TimerTask taskBote1 = new TimerTask() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								TranslateAnimation a = new TranslateAnimation(
										Animation.RELATIVE_TO_PARENT, 0.0f,
										Animation.RELATIVE_TO_PARENT, 0.0f,
										Animation.RELATIVE_TO_PARENT, 0.0f,
										Animation.RELATIVE_TO_PARENT, -0.2f);
								a.setInterpolator(new DecelerateInterpolator(
										1.0f));
								a.setDuration(300);
								a.setFillAfter(true);
								a.reset();
								v.clearAnimation();
								// clearAnimation drops the previous step's filled-after transform.
								// The new translation starts from its own fromY, which equals the
								// previous step's toY.
								v.startAnimation(a);

							}
						});
						
					}
				};
				// All bounce steps and the finish task share this one Timer, so a later
				// timer.cancel() stops the whole sequence.
				timer = new Timer();
				timer.schedule(taskBote1, 500);

				TimerTask taskBote2 = new TimerTask() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								TranslateAnimation a = new TranslateAnimation(
										Animation.RELATIVE_TO_PARENT, 0.0f,
										Animation.RELATIVE_TO_PARENT, 0.0f,
										Animation.RELATIVE_TO_PARENT, -0.2f,
										Animation.RELATIVE_TO_PARENT, 0.0f);
								a.setDuration(300);
								a.setInterpolator(new AccelerateInterpolator(
										1.0f));
								a.setFillAfter(true);
								a.reset();
								v.clearAnimation();
								v.startAnimation(a);

							}
						});
						
					}
				};
				timer.schedule(taskBote2, 800);

				TimerTask taskBote3 = new TimerTask() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								TranslateAnimation a = new TranslateAnimation(
										Animation.RELATIVE_TO_PARENT, 0.0f,
										Animation.RELATIVE_TO_PARENT, 0.0f,
										Animation.RELATIVE_TO_PARENT, 0.0f,
										Animation.RELATIVE_TO_PARENT, -0.1f);
								a.setDuration(200);
								a.setInterpolator(new DecelerateInterpolator(
										1f));
								a.setFillAfter(true);
								a.reset();
								v.clearAnimation();
								v.startAnimation(a);

							}
						});
						
					}
				};
				timer.schedule(taskBote3, 1100);

				TimerTask taskBote4 = new TimerTask() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								TranslateAnimation a = new TranslateAnimation(
										Animation.RELATIVE_TO_PARENT, 0.0f,
										Animation.RELATIVE_TO_PARENT, 0.0f,
										Animation.RELATIVE_TO_PARENT, -0.1f,
										Animation.RELATIVE_TO_PARENT, 0.0f);
								a.setDuration(200);
								a.setFillAfter(true);
								a.setInterpolator(new AccelerateInterpolator(
										1f));
								a.reset();
								v.clearAnimation();
								v.startAnimation(a);

							}
						});
						
					}
				};
				timer.schedule(taskBote4, 1300);

				TimerTask taskBote5 = new TimerTask() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								TranslateAnimation a = new TranslateAnimation(
										Animation.RELATIVE_TO_PARENT, 0.0f,
										Animation.RELATIVE_TO_PARENT, 0.0f,
										Animation.RELATIVE_TO_PARENT, 0.0f,
										Animation.RELATIVE_TO_PARENT, -0.03f);
								a.setDuration(150);
								a.setFillAfter(true);
								a.setInterpolator(new DecelerateInterpolator(
										1f));
								a.reset();
								v.clearAnimation();
								v.startAnimation(a);

							}
						});
						
					}
				};
				timer.schedule(taskBote5, 1550);

				TimerTask taskBote6 = new TimerTask() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								TranslateAnimation a = new TranslateAnimation(
										Animation.RELATIVE_TO_PARENT, 0.0f,
										Animation.RELATIVE_TO_PARENT, 0.0f,
										Animation.RELATIVE_TO_PARENT, -0.03f,
										Animation.RELATIVE_TO_PARENT, 0.0f);
								a.setDuration(150);
								a.setInterpolator(new AccelerateInterpolator(
										1f));
								// The last step does not fill after and ends at 0, so the view
								// settles at its laid-out position.
								a.reset();
								/** Último bote, la vista vuelve a su posición */
								v.clearAnimation();
								v.startAnimation(a);

							}
						});
						
					}
				};
				timer.schedule(taskBote6, 1650);

				TimerTask task = new TimerTask() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								banner.didFinishAnimation();
							}
						});
						
					}
				};
				// The finish callback comes at 2000 ms, after the last bounce step scheduled at
				// 1650 ms plus its 150 ms.
				timer.schedule(task, 2000);

			} else if (tipoAnimacion == 5) {
				/** Animación: encoge subiendo y vuelve a aparecer escalando */
				AnimationSet sa = new AnimationSet(true);

				ScaleAnimation so = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				so.setDuration(600);
				so.setFillAfter(true);
				so.reset();

				TranslateAnimation anim = new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, -1.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f);
				anim.setDuration(600);
				anim.setFillAfter(true);
				anim.reset();

				sa.addAnimation(so);
				sa.addAnimation(anim);
				sa.start();
				sa.startNow();
				v.startAnimation(sa);

				TimerTask bote = new TimerTask() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								ScaleAnimation so = new ScaleAnimation(0.0f,
										1.0f, 0.0f, 1.0f,
										Animation.RELATIVE_TO_SELF, 0.5f,
										Animation.RELATIVE_TO_SELF, 0.5f);
								so.setDuration(600);
								so.reset();
								so.reset();
								v.clearAnimation();
								v.startAnimation(so);

							}
						});
						
					}
				};
				timer = new Timer();
				// The grow-back starts at 600 ms, when the 600 ms shrink-and-rise set has ended.
				timer.schedule(bote, 600);

				TimerTask task = new TimerTask() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								banner.didFinishAnimation();
							}
						});
						
					}
				};
				timer = new Timer();
				// didFinishAnimation fires at 1500 ms, 300 ms after the 600 ms grow-back ends.
				timer.schedule(task, 1500);
			} else if (tipoAnimacion == 6) {
				/** Animación con audio */
				banner.didFinishAnimation();
				/** Función para inicializar el objeto de audio. */
				mpl = MediaPlayer.create(ctxPadre, Uri.parse(StringAudio.trim()));
				/** Sin audio que cargar el banner sigue sin él */
				if (mpl == null) return;
				/** Se definen los diferentes Listener */
				mpl.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					/** Cuando termina de reproducirse */
					public void onCompletion(MediaPlayer mp) {
						// The stop is posted to the main thread instead of running on the
						// listener's thread.
						mHandler.post(new Runnable() {
							@SuppressLint("NewApi")
							@Override
							public void run() {
								mpl.stop();

							}
						});
						
					}
				});
				mpl.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					/** Cuando hay error de reproducción */
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// Returning false from onError makes MediaPlayer call the
						// OnCompletionListener as well.
						Toast.makeText(ctxPadre,"Error en el reproductor", Toast.LENGTH_SHORT).show();
						mpl.stop();
						limpio();
						return false;
					}
				});
				mpl.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					/** Cuando el recurso está preparado */
					public void onPrepared(MediaPlayer mp) {
						mHandler.post(new Runnable() {
							@SuppressLint("NewApi")
							@Override
							public void run() {
								/** Empieza la reproducción del recurso de audio */
								mpl.start();
							}
						});
						
					}
				});
			}
			else if (tipoAnimacion == 21) {
				// Animación de salida: flipOut desde el eje y
				if (layout != null) {
					// Types 21 to 25 are exit animations. None of them schedules
					// didFinishAnimation.
					flipOut(v, layout, TIEMPO_ANIMACION_WEB);
				} else {
					FlipAnimation flipAnim = new FlipAnimation(0, 360,
							(metrics.widthPixels) / 2, 0.5f, 0.001f,
							FlipAnimation.ScaleUpDownEnum.SCALE_DOWN);
					flipAnim.setDuration(TIEMPO_ANIMACION_WEB);
					flipAnim.setFillAfter(true);
					v.startAnimation(flipAnim);
				}
			} else if (tipoAnimacion == 22) {
				// Animación de salida: desaparece escalando hacia el centro
				desaparece(v, true);
			} else if (tipoAnimacion == 23) {
				// Animación  -Desaparece sacando para abajo
				TranslateAnimation a = new TranslateAnimation(
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 1.0f);
				// fillAfter keeps the view shifted one parent height down after the slide ends.
				a.setFillAfter(true);
				a.setDuration(TIEMPO_ANIMACION_WEB);
				v.startAnimation(a);
			} else if (tipoAnimacion == 24) {
				// Ocultar directamente
				v.setVisibility(View.INVISIBLE);

			} else if (tipoAnimacion == 25) {
				// Desaparece con fundido
				desaparece(v, false);

			}
	}

	protected abstract void didFinishAnimation();

	protected abstract void didAddView();

	protected abstract void didRemoveView();

	/**
	 * Método que se llama tras el toque en el banner; abre el landing InApp si el layout ocupa más del 80% de la pantalla,
	 * si no lanza la actividad web.
	 * */
	protected void onClickBanner() throws Exception {
		/** Notifica el click */
		bn.didUserClickAd();
		/** Ahora está expandido */
		isExpand = true;
		/** Para inhabilitar el click sobre el banner */
		im.setClickable(false);
		// The player is stopped and released before the landing opens, so audio doesn't keep
		// playing behind it.
		pararAudio();
		/** Se detiene el refresco del banner */
		eliminarRefresco();

		// The in-app landing needs both inAppAd and a layout. Every other case, including a small
		// layout, opens BrivoraActivity.
		if ((inAppAd == true) && (layout != null)) {
			/** Compruebo el layout, si su tamaño en la app es del 80% del disponible llamo a la interna, si no a la externa */
			float y = layout.getHeight() * metrics.density, x = layout.getWidth() *metrics.density;
			// Density appears on both sides, so it cancels out. The test is really layout pixels
			// against 80% of screen pixels on each axis. On a 1080x1920 screen the layout must be
			// wider than 864 and taller than 1536 to open the landing in-app.
			if ((y > metrics.density * metrics.heightPixels * 0.8) && (x > (metrics.density * metrics.widthPixels * 0.8))) {
				cargaPaginaInApp();

			} else {
				cargaPaginaOutApp();
			}

		} else {
			cargaPaginaOutApp();
		}

	}

	protected abstract void out();

	/** Método creado para dar la vida externa para cuando el onClick se da y la apliacion requiere redireccionar a BrivoraActivity
	 * @throws Exception
	 */
	protected void cargaPaginaOutApp() throws Exception {
		// ping() sends only while lock_Ping and error are both false.
		ping();
		try {
			/**
			 * Se lanza BrivoraActivity desde el contexto padre, debe estar declarada en el manifest
			 **/
			Intent i = new Intent(ctxPadre, BrivoraActivity.class);
			i.putExtra("tipo", "web");
			i.putExtra("cerrar", cerrarImg);
			i.putExtra("fondo", corporativeImg);
			i.putExtra("direccion", direccionFinal);
			bn.didActivityLaunch();
			// Instruccion para cargar la nueva actividad
			ctxPadre.startActivity(i);
		} catch (Exception ex) {
			// Reached when startActivity throws, for example when BrivoraActivity is not declared
			// in the manifest.
			System.out.println("<brivora> You must declare brivora Activity in the Manifest.");
			bn.didReceivefail();
		}
	}

	/** Método creado para dar la vida InApp del BrivoraInExpand
	 * @throws Exception
	 */
	protected void cargaPaginaInApp() throws Exception {
		// Order matters. The WebView must exist before elevoWeb adds it to the layout. The close
		// button is added last so it sits above the background and the WebView.
		mWebView = creoWeb(ctxPadre);
		elevoWeb();
		crearBotonCerrar();
		cerrar.setOnClickListener(this);

		// Loading waits 1000 ms, the length of the landing entry animation. If the user closes
		// within that time, error is true and the load is skipped.
		TimerTask cargarWeb = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						if (error == false) {
							cargoWeb();
						}

					}
				});

			}
		};
		// Any animation timer still pending is cancelled, so its tasks can't run over the landing.
		try {timer.cancel();} catch (Exception e) {}
		timer = new Timer();
		timer.schedule(cargarWeb, 1000);

	}

	/** Método que carga la web del landing InApp */
	protected void cargoWeb() {
		pb = new ProgressBar(ctxPadre);
		pb.setVisibility(View.VISIBLE);
		// 50 dp to pixels, rounded to nearest. At density 2.0 this gives (int)(100 + 0.5) = 100
		// px.
		RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams((int) (50 * metrics.density	+ 0.5f), (int) (50 * metrics.density + 0.5f));
		ls.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(pb, ls);

		TimerTask fondoWeb = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						pb.setVisibility(View.INVISIBLE);

					}
				});

			}
		};
		try {timer.cancel();} catch (Exception e) {}
		timer = new Timer();
		// After 15 seconds the progress bar is hidden whether or not the page has finished.
		timer.schedule(fondoWeb, 15000);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The landing views are not removed here. Only the failing WebView is hidden and
				// the internal view emptied.
				view.stopLoading();
				view.setVisibility(View.INVISIBLE);
				/** En caso de error se vacía la vista interna */
				viewDevuelta.removeAllViews();
				bn.didReceivefail();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
				// Every intercepted navigation sets redirect and clears loadingFinished, whatever
				// loadingFinished was.
				redirect = true;
				if (loadingFinished == false) {
					redirect = true;
				}
				loadingFinished = false;
				// The non-short-circuit | evaluates every contains check. A match removes the
				// landing views and opens the URL through an external ACTION_VIEW intent. This
				// path pings direccionBrivora directly, without the lock_Ping guard.
				if (urlNewString.contains("play.google")| urlNewString.contains("market") | urlNewString.contains("tel:") |  urlNewString.contains("youtube")) {
					try {
						/** Se retiran las vistas del landing antes de lanzar el intent */
						layout.removeView(mWebView);
						layout.removeView(cerrar);
						layout.removeView(fondo);
						pb.setVisibility(View.INVISIBLE);
						bn.doPing(direccionBrivora);
						Uri uri = Uri.parse(urlNewString);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						ctxPadre.startActivity(intent);
					} catch (Exception ex) {
						bn.didReceivefail();
						System.out.println("<Brivora> Url incorrect");
					}
				} else {
					// Any other URL is loaded into the same WebView. Returning true below stops
					// the WebView from also loading it itself.
					view.loadUrl(urlNewString);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Every page start marks a redirect and clears loadingFinished. The spinner is
				// shown only while error is false.
				redirect = true;
				loadingFinished = false;
				if (error == false) {
					pb.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Once onClickCerrar has set error, a late page-finished event no longer brings
				// the landing views forward.
				if (error == false) {
					ping();
					pb.setVisibility(View.INVISIBLE);

					// The WebView is raised above the background, the close button above the
					// WebView, and the progress bar above both.
					mWebView.bringToFront();
					mWebView.setVisibility(View.VISIBLE);
					mWebView.setBackgroundColor(Color.BLACK);
					cerrar.bringToFront();
					pb.setVisibility(View.INVISIBLE);
					pb.bringToFront();
				}
			}
		});

		mWebView.setDownloadListener(new DownloadListener() {
			/** Las descargas se abren con un intent externo */
			public void onDownloadStart(String url, String userAgent, String contentDisposition,	String mimetype, long contentLength) {

				// Downloads are not handled in the WebView. The URL is handed to whatever external
				// app accepts ACTION_VIEW.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				try {
					ctxPadre.startActivity(i);
				} catch (Exception ex) {
					System.out.println("<Brivora> Url incorrect");
				}
			}
		});

		/**
		 * Método que rechaza la recogida de los datos por geolocalización, sin el consentimiento del usuario
		 **/
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onGeolocationPermissionsShowPrompt(String origin,GeolocationPermissions.Callback callback) {
				// Geolocation stays enabled in the settings, but every prompt is answered with
				// deny and the answer is not retained.
				callback.invoke(origin, false, false);
			}
		});

		// URLs for stores, phone, video, or any URL containing "brivoraoutapp" (case-insensitive)
		// open externally instead of in the WebView. On this path the background and close button
		// added earlier stay on screen.
		if ((direccionFinal.contains("play.google")| direccionFinal.contains("market") | direccionFinal.contains("tel:") |  direccionFinal.contains("youtube")) | (direccionFinal.toLowerCase().contains("BrivoraOutApp".toLowerCase()))) {
			try {
				bn.doPing(direccionBrivora);
				Uri uri = Uri.parse(direccionFinal);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				ctxPadre.startActivity(intent);
			} catch (Exception ex) {
				bn.didReceivefail();
				System.out.println("<Brivora> Url incorrect");
			}
		} else {
			/** Para evitar que se ve el webView hasta no estar listo con animaciones */
			mWebView.setBackgroundColor(Color.BLACK);
			// The black background set above hides the WebView content until onPageFinished makes
			// it visible.
			mWebView.loadUrl(direccionFinal);

		}
	}

	/** Ésta operación añade el fondo y el WebView al layout y
	 * realiza la animación de entrada del fondo según el tipo de landing
	 * @throws Exception
	 */
	protected void elevoWeb() throws Exception {
		// Base64.decode throws IllegalArgumentException on malformed input, so a bad
		// corporativeImg aborts elevoWeb with an exception.
		this.fondo = new ImageView(ctxPadre);
		this.fondo.setImageBitmap(setBase64Bitmap(corporativeImg));
		this.fondo.setScaleType(ImageView.ScaleType.FIT_XY);
		/** Al estar sobre el webView se deben recoger los toques */
		this.fondo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		// FILL_PARENT is the older name for MATCH_PARENT. The background and the WebView share
		// these params and cover the whole layout.
		RelativeLayout.LayoutParams la = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		la.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(fondo, la);
		layout.addView(mWebView, la);
		// The background is raised above the WebView. The WebView stays hidden behind it until
		// onPageFinished.
		fondo.bringToFront();
		
		/** la animación tanto del screen como del texto por separado */
		mWebView.setVisibility(View.INVISIBLE);
		// Any tipoLanding other than 1 to 4, including 0, uses the default slide up from the
		// bottom.
		if (tipoLanding == 3) {
			aparece(fondo, true);
		} else if (tipoLanding == 1) {
			aparece(fondo, false);
		} else if (tipoLanding == 2) {
			flipIn(fondo, layout, TIEMPO_ANIMACION_WEB);
		} else if (tipoLanding == 4) {
			this.fondo.setVisibility(View.VISIBLE);
		} else {
			TranslateAnimation a2 = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f);
			a2.setDuration(TIEMPO_ANIMACION_WEB);
			a2.setFillAfter(true);
			this.fondo.setVisibility(View.VISIBLE);
			this.fondo.startAnimation(a2);
		}

	}

	/** Ésta operación oculta el WebView y realiza la animación de salida del fondo
	 * @throws Exception */
	protected void desciendoWeb() throws Exception {
		// The exit mirrors elevoWeb's entry for the same tipoLanding. Types 2 and 4 raise the
		// background above the hidden WebView first.
		mWebView.setVisibility(View.INVISIBLE);
		
		if (tipoLanding == 3) {
			desaparece(fondo, true);
		} else if (tipoLanding == 1) {
			desaparece(fondo, false);
		} else if (tipoLanding == 2) {
			fondo.setVisibility(View.VISIBLE);
			fondo.bringToFront();
			flipOut(fondo, layout, TIEMPO_ANIMACION_WEB);
		} else if (tipoLanding == 4) {
			fondo.setVisibility(View.VISIBLE);
			fondo.bringToFront();
		} else {
			/** El fondo se desliza hacia abajo */
			TranslateAnimation a = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f);
			a.setDuration(TIEMPO_ANIMACION_WEB);
			a.setFillAfter(true);
			a.reset();
			a.setStartOffset(0);
			// The background colour is cleared so only the sliding image shows while it leaves.
			fondo.setBackgroundColor(Color.TRANSPARENT);
			fondo.clearAnimation();
			fondo.startAnimation(a);

		}
	}

	/**
	 * Devuelve un bitmap de un string codificado en base 64
	 */
	protected Bitmap setBase64Bitmap(String encodedImage) {
		// BitmapFactory.decodeByteArray returns null when the bytes are not a decodable image.
		// Callers then set a null bitmap.
		byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedString, 0,
				decodedString.length);
	}

	/** Función que se llama cuando se presiona el botón cerrar
	 * @throws Exception */
	protected void onClickCerrar() throws Exception {
		isExpand = false;
		/** Evita que la carga en curso siga actualizando la vista */
		error = true;
		cerrar.setClickable(false);
		cerrar.setId(-2);

		try {
			mWebView.stopLoading();
		} catch (Exception ex) {
		}
		/** Activo el refresco del Banner */
		insertarRefresco();
		/** Se retiran la barra de progreso y el botón cerrar */
		try {
			layout.removeView(pb);
		} catch (Exception e) {
		}
		layout.removeView(cerrar);

		/** Desciende el webView */
		desciendoWeb();

		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						// This re-enables the banner click that onClickBanner disabled.
						im.setClickable(true);
						try {
							bn.didUserCloseAd();
							layout.removeView(mWebView);
							layout.removeView(fondo);
							error = false;
							loadingFinished = false;
							redirect = false;
						} catch (Exception ex) {
						}
					}
				});

			}
		};
		// This cancels any pending landing timers (load or progress) before scheduling the
		// cleanup.
		try {timer.cancel();} catch (Exception e) {}
		timer = new Timer();
		/** parte de transición */

		timer.schedule(task, TIEMPO_ANIMACION_WEB + 50);

	}
	
	protected void eliminarInfo(){
		// MobAd is null until insertarInfo runs. The catch absorbs that case and any failure
		// inside eliminar.
		try{MobAd.eliminar();}catch(Exception ex){}
	}
	
	protected void insertarInfo(RelativeLayout rl, int pos) {
		//rl: Layout del banner
		eliminarInfo();
		MobAd = new BrivoraInfo(ctxPadre, mHandler, rl, layout, this, cerrarImg, corporativeImg);
		// Only pos 1 places the info icon at the top. Every other value places it at the bottom.
		if (pos == 1) {
			MobAd.setPosVertical(BrivoraAd.TOP);
		} else {
			MobAd.setPosVertical(BrivoraAd.BOTTOM);
		}
		MobAd.setPosHorizontal(0);
		MobAd.insertarBrivoraIcon(0);

	}

	protected void VerBrivoraInfo() {
		MobAd.bringToFront();

	}

	/* -------------------------------------------------------------------------------------------------*/
	/* ------------------------------------ FUNCIONES DE REFRESCO---------------------------------------*/
	protected void insertarRefresco() {
		// The previous refresh is cancelled first, so at most one refresh timer is pending.
		eliminarRefresco();
		taskRefresco = new TimerTask() {
			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@SuppressLint("NewApi")
					@Override
					public void run() {
						bn.didTimeRefreshOut();
					}

				});
			}
		};
		// With tiempoRefresh 0 the fallback tiempoToOut is used. If that is also 0, no refresh is
		// scheduled at all.
		if (tiempoRefresh == 0) {
			/** Si el tiempo de refresco es 0 se usa el tiempo de salida, si está definido */
			if (tiempoToOut != 0) {
				/** El tiempo de salida debe ser mínimo de 8000 */
				if (tiempoToOut < 8000) {
					// The clamp is written back to the field. A setting of 5000 becomes 8000 and
					// stays 8000. Negative values are raised the same way.
					tiempoToOut = 8000;
				}
				timerRefrescoBanner = new Timer();
				timerRefrescoBanner.schedule(taskRefresco, tiempoToOut);
			}
		} else {
			/** El tiempo dado debe se mínimo de 8000 */
			if (tiempoRefresh < 8000) {
				// The clamp writes back here too. For example, setTiempoRefresco(3000) leaves
				// tiempoRefresh at 8000 after the first schedule.
				tiempoRefresh = 8000;
			}
			timerRefrescoBanner = new Timer();
			timerRefrescoBanner.schedule(taskRefresco, tiempoRefresh);
		}

	}

	protected void eliminarRefresco() {
		try {
			// Both fields are null before the first insertarRefresco. The resulting exception is
			// absorbed, so calling this early is harmless.
			timerRefrescoBanner.cancel();
			taskRefresco.cancel();
		} catch (Exception e) {
		}
	}

	/* --------------------------------------------------------------------------------------------*/
	/* --------------------------------FUNCIONES BÁSICAS DE LA CLASE--------------------------------*/
	/** Crea el botón cerrar con una animación del alpha 0 -> 1 en 400 milisegundos */
	protected void crearBotonCerrar() {
		crearBotonCerrar(layout);
	}

	protected void crearBotonCerrar(RelativeLayout lay) {
		float dp = 50f;
		/** Lado del botón en píxeles */
		int pixels = (int) (dp * metrics.density + 0.5f);
		cerrar = new ImageView(ctxPadre);
		cerrar.setId(cerrarID);
		cerrar.setBackgroundColor(Color.TRANSPARENT);
		cerrar.setImageBitmap(setBase64Bitmap(cerrarImg));
		cerrar.setEnabled(true);
		cerrar.setVisibility(View.VISIBLE);
		/** Padding izquierdo y inferior 17 dp, superior y derecho 5 dp */
		cerrar.setPadding((int) (17 * metrics.density	+ 0.5f),
					     (int) (5 * metrics.density + 0.5f),
					     (int) (5 * metrics.density + 0.5f),
					     (int) (17 * metrics.density + 0.5f));
		// FIT_XY stretches the image into the padded area: 17 dp left and bottom, 5 dp top and
		// right.
		cerrar.setScaleType(ImageView.ScaleType.FIT_XY);
		AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		/** Duración en milisegundos de la animación */
		aa.setDuration(400);
		aa.setStartOffset(0);
		cerrar.startAnimation(aa);
		/** El botón se ancla a la esquina superior derecha del layout */
		RelativeLayout.LayoutParams ls = new RelativeLayout.LayoutParams(pixels, pixels);
		// Only the right alignment is set. RelativeLayout places the button at the top by default,
		// so it sits in the top-right corner.
		ls.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ls.setMargins(0, 0, 0, 0);
		lay.addView(cerrar, ls);
	}

	/**
	 * @param recurso imagen a visualizar como html
	 * 
	 * @return html sintetizado
	 */
	protected String getImagenWeb(String recurso) {
		// recurso is inserted verbatim inside the double-quoted src attribute, so it must not
		// contain a double quote.
		return "<html>"
			+ "<head>"
			+ "<title>WebMobile</title>"
			+ "<meta charset=\"utf-8\">"
			+ "<meta " + "name=\"viewport\""
			+ "content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\">"
			+ "</head>"
			+ "<body marginheight=\"0\" marginwidth=\"0\">" + "<div align=\"center\">"
			+ "<img src=\"" + recurso + "\" " + "width=\"auto\">" + "</div>"
			+ "</body>" + "</html>";
	}

	protected String getImagenWebFull(String recurso) {
		return "<html>"
				+ "<head>"
				+ "<title>WebMobile</title>"
				+ "<meta charset=\"utf-8\">"
				+ "<meta " + "name=\"viewport\""
				+ "content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\">"
				+ "</head>"
				+ "<body marginheight=\"0\" marginwidth=\"0\">"
				+ "<div align=\"center\">" + "<img src=\"" + recurso + "\" width=\"auto\" height=\"100%25\">"
				+ "</div>"
				+ "</body>"
				+ "</html>";
	}
	
	/**
	 * ancho and alto are ignored. The result is the same as getImagenWeb(recurso).
	 */
	protected String getImagenWeb(String recurso, int ancho, int alto) {
		return getImagenWeb(recurso);
	}

	protected void pixel() {
		/** Hace llamada al pixel indicado, necesario para mostrar al anunciante las impresiones */
		if ((lockPixel == false) && (error == false)) {
			// The lock is set before sending, so the pixel is requested at most once. Nothing in
			// this class clears lockPixel.
			lockPixel = true;
			try {
				if (pixel != null) {
					pixel = pixel.trim();
						bn.doPing(pixel);
				}
			} catch (Exception ex) {
				
			}
		}
	}

	protected void ping() {

		if ((lock_Ping == false) && (error == false)) {
			// This has the same once-only rule as pixel(). Nothing in this class clears lock_Ping.
			lock_Ping = true;
			try {
				bn.doPing(direccionBrivora);
			} catch (Exception ex) {

			}
		}

	}

	protected void pararAudio() {
		/**Hace falta por el caso en el cual se termina la aplicación y no se cierra el banner,
		 * en dicho caso el dispositivo sigue escuchando el audio. */
		try {
			// mpl is null until an audio animation runs, and stop() throws on an already released
			// player. Both cases are absorbed, so calling this repeatedly is harmless.
			mpl.stop();
			mpl.release();
		} catch (Exception ex) {

		}
	}

	protected boolean isExpand() {
		return isExpand;
	}

}
