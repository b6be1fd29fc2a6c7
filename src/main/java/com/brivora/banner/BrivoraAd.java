/*
 * Fetches an ad description from a remote server in a background task and turns it into one of
 * several banner or interstitial views, chosen by the format string in the reply. The public
 * setters set publisher ids, position, refresh and close times and location, and must be called
 * before requestAd. requestAd replaces the BackProcess task. Its doInBackground calls getAd to
 * gather device data and parse the reply into auxAd, and its onPostExecute either calls fallo or
 * shows the ad through ejecuto. The built views report back through the BannerNotification methods
 * below, which reload, fail, ping tracking URLs or, in ALL mode, switch to banners after the
 * interstitial. formatoBanner, auxAd, ad, flagRefresh and currentError are shared by the task and
 * these callbacks.
 */
package com.brivora.banner;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Calendar;
import java.util.Random;

public class BrivoraAd extends Activity implements BannerNotification {

	// Anuncio
	protected static final int NONE = 4;
	protected static final int SCALE = 3;
	protected static final int FLIP = 2;
	protected static final int ALPHA = 1;
	protected static final int SLIDE = 0;

	// Posicion vertical
	public static final int CENTER = -1;
	/**
	 * Vertical anchors passed unchanged to each view's setPosicion. setExpandDirection maps UP to
	 * BOTTOM and DOWN to TOP.
	 */
	public static final int TOP = -2;
	public static final int BOTTOM = -1;

	// Direccion de expansion
	public static final int UP = 0;
	public static final int DOWN = 1;

	// Tipo anuncio
	public static final int BANNER = 0;
	/**
	 * Request kinds kept in tipoAnuncios. BANNER uses the banner id and endpoint. INTERSTITIAL and
	 * ALL use the interstitial ones, and ALL turns itself into BANNER once an interstitial has
	 * closed, timed out or failed.
	 */
	public static final int INTERSTITIAL = 1;
	public static final int ALL = 2;

	/**
	 * Current request task. ejecutoHilo replaces it, and the callbacks reach fallo, recarga, ping
	 * and limpio through it, so it stays null until the first requestAd.
	 */
	private BackProcess hilo;
	private AdNotification adListener;
	/**
	 * init replaces this with a listener whose methods do nothing, so callbacks can call it before
	 * the app sets its own.
	 */
	private AdNotificationExtended extendedListener;

	private final boolean isFantasyManager = false;
	private String positionForBanner = "";
	private String positionForInterstitial = "";
	private String testDeviceId = "";
	
	/**
	 * Format named by the latest parsed reply. ejecuto normalises it, and it chooses which view is
	 * built and which view receives back presses and time-outs. getAd sets it to empty when the
	 * request or parse throws.
	 */
	private String formatoBanner = "";
	private boolean isAdLoaded = false;
	private double longitud = 0;
	private double latitud = 0;
	/**
	 * ad is the record behind the views on screen. auxAd is the one the background step just
	 * fetched, and it is copied into ad only in ejecuto.
	 */
	private AdInfo ad;
	private AdInfo auxAd = new AdInfo();
	private final boolean isParametersNew = false;
	/**
	 * Interstitial display time in milliseconds, 7000 by default. It goes to the image/video
	 * interstitial and to ORMMA interstitials.
	 */
	private int tiempoCierreIntersticial = 7000;

	private Context ctxpadre;

	private Handler mHandler;
	private Banner banner;
	private EBanner ebanner;
	private VEBanner vebanner;
	private E5Banner e5banner;
	private CeltraBanner celtrabanner;
	private CurlBanner curlbanner;
	private InterstitialBanner intersticialbanner;
	private OverlayBanner overlaybanner;
	private ORMMABanner ormmabanner;

	private RelativeLayout rl;

	/**
	 * Default anchor is TOP. setPosition and setExpandDirection change it for ads built
	 * afterwards.
	 */
	private int posVertical = TOP;
	private int posHorizontal = UP;
	/**
	 * Stays true until the first didReceivedAd, so reload does nothing before any ad has arrived.
	 */
	private boolean isLockAd = true;

	private String publisherIDBanner;
	private String publisherIDIntersticial;

	private String age = "";
	private String sex = "";
	private String nationality = "";
	private String education = "";
	private String languagelevel = "";
	private String hobby = "";
	private String usage = "";
	private int tipoAnuncios = BANNER;
	/**
	 * Each flag starts true and is cleared the first time an ad of its format is built expanded.
	 * Only the first such ad per instance whose in-field is "1" opens expanded.
	 */
	private boolean expandEBanner = true;
	private boolean expandVEBanner = true;
	private boolean expandE5Banner = true;
	private String idAdmob = "";
	/**
	 * Set by setFullScreenRelativeLayoutId when the layout is found, and passed to every view
	 * together with rl.
	 */
	private boolean inAppAd = false;
	private int layID;

	/**
	 * Holds this instance. It is registered as the BannerNotification listener of every view, so
	 * their events return to the callbacks below.
	 */
	private BrivoraAd MBL;
	/**
	 * tiempoRefresh and timeToOut are in milliseconds. init sets them to 25000 and 0, and 0
	 * refresh means no reload on time-out.
	 */
	private int tiempoRefresh;
	private int timeToOut;
	/**
	 * False when the ad's out-field is "1". recarga then does nothing, and didTimeRefreshOut sends
	 * the view out instead of reloading.
	 */
	private boolean flagRefresh;
	private final boolean refrescoUsuario = true;
	private static final boolean refreshAfterClose = true;
	/**
	 * Set when an interstitial-type view is built. reload then stops asking for interstitials, and
	 * in ALL mode it switches to BANNER.
	 */
	private boolean interstitialMostrado = false;
	private String ua;
	/**
	 * Compared with currentError in fallo. At 0, the first failure already reports
	 * didFailToReceiveAd.
	 */
	private final int numeroIntentos = 0;
	private static final boolean isOAST = false;
	private final int tipoLanding = 0;
	private int currentError;

	/**
	 * Device values gathered by obtenerDatosTelefono before each request and appended to the
	 * query. Each one is empty when it cannot be read.
	 */
	private SharedPreferences settings;
	private String imei;
	private String mac;
	private String androidid;
	private String ip;
	private String pais;

	/**
	 * Base64 image data. Together with flechaImg, videoXImg and corporativeImg it is handed to
	 * every view through setStringRecursos, and getStringCerrar returns it.
	 */
	private String cerrarImg = "iVBORw0KGgoAAAANSUhEUgAAAFAAAABQCAYAAACOEfKtAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAB+FJREFUeNrsXT8sbFkYvzMonoaE4il4kyiUOxrZUDwFjQKbSGhkh0jshmQ16qXW2IRiE8GLhsZaqg3FKGhRamQe1SYkKGgUe3+z504m437f+XPPGXeYL7mZeDNz55zf/c73+53vO+e8hBcDW1tba/Bf0v6VEhdnOXGdT01NPbx12xNvBNhX/6VXXACu0fBW9wDSv7K4fECP3y2APmhD/suwuBod/QwA3cPlg/l3xQPog/bFf5nzr4xD0DgwN/1r2Qfze0UBKIBbEMDFwQDkggsgE5aBAxksxwi4MCDnbJJPwiJ4vwmvizRUr6+vvefn59D3Pn365LW1tdkY2vDGP2IBoBium4JRtezy8rJw3d7eend3d0rfa2pq8pqbm72Ojo7CZWBg7kzUYZ2ICN6QAE/Z687OzgoX5Wm6Bs/s7OwsXJremInC2IkI4P0uhqzUnp6evKOjI+/k5ETZy0wN3tnT0+P19fV59fX1ql/DkF4sG4A+eBsqRBEAd3h4aM3bdLyyv79fB8hNH8QJpwAKls2K2QNrAG1/f7/swIUBOTg4mAdTwTCr6dVh6YRt8EAGGxsbeWKIk4FoJiYm8uRjE8SkpoZiwUOMW1xcjB14AeOjbWijxNKir/Y8UCXmbW9v5+NdJRji4tjYmJWYWKMA3s8c24Iotra2vOPjY69S7OrqKh9qMKzr6upIT/RjZ86P4xfGHuiD94OICSR4S0tL3s3NjVeJ1tra6s3Pz8tYOu174oV2DBSkscfdeXV1tWLBg6Ht6IPE9gQW2iSCYZui3lxfX48lWZiQC/rCWIoLYUnC+5AxnuM03unpqdbsAPEGmiyOhr6gT4zNCUxeWS3xhWXuie3s7Cg3DtoLU6sgZoKtdcDXNYjm4GGhrapiHn1CpodJTACTTikLC9b9hSKN5eVl5dlFd3e3NzQ0VPgbjIfJPhIJj4+P1sEbHR31BgYG8mK5oaHBa29vz7+en58rD2c8bIKZP4excpKIfaGGp6mTDKAyI2A+28MZDytsuhZ4v4qhb+ijhBfoGCi8L0U9HV2hDK0VZpANs7OzVuWIgjBWMvSRIceUwIj0QNb7TIIzNzdFvLKRLJiZmSG1nIlS0PHCZAnzkt5n0hDoLJAGF/DT6XQkAOHJVIIgIC0TaSPxwq9hHpix6X3FQ4KbwE9OTuZljomB4bl0fhShL+lzJgzA4bBPosgTVTDDC3AfKh5iCJqQBkcQ+M0o7cZ3qTYXY5UUwxdao5HyoKgG2YMcIYZUmEF/wZt0SAOey6XVbLSbuUejwKzggcPUJ6HZbM07uSkTvAlepUIakEGUwWtM4p5B34eLAeylbmAzJQ9By02ZIEXgXTLwKMaFhyPu2Woz7sOAmMcsKeq6KZfeVzpl4uIhhjIlsgEwV1hHas121Y/BAGz8BR6Y5gKpC0NHuXgYFt+QReZIA+HBRWpNgkGaBFBnpYDJ0ODycJgCArBi0c3NNEAarhIUwICaUbEAui6AB5kSLh4COGhETuYgHIDhXRqDRbqWki/lSJYCQJAGlXQAcHj6HGkgHLg2YEEI9sYkxcBUjLJtiF1c0oEijQC8chTuGSx6k5xuK4fJ4iE30yhXG7nfSXoxMJnILjXdkoJLiwWAQepLYdWAdknhwwComvXR8dQPByCXIAjMRhL2XQKIgpDKUl3VpMOHApAqCHGeyiUdYgFguRpoWhCCyC5XoZ7DAgBmKRHr2mQFIUzTKBGLOohKzLRhDBZZAHgf9o7h1gEtQ26PKwhBYMuSDuUgFQaLewAYWrY3LfSoGvJ+XG4PwGESD90nq+y5ftgMFuckgPAMVyDqFoRQm+CSuy7jYbCpRxtAV8PYtCAEAc1lsrk6iaPh+z+AYqtTjooxtp+maUFIpbIHLWnbGAxywC6QMVnqy7aGhoxxVdJTspUO0JJRVzqUtpkBMFusA/cMnoCWqRSEVHJ7sqSDTZEt6fteAUCx2S5UzhTXJkzNdkEIQ9m0sqfbbkq+BBsUk6WIhsWWKGTiqiAEmcPFw6jL3dBuZsTshU3lNm1nQDCUXBWEoBFlKx2ijB5JnzdfASiODMlRT8PEC+EFFGmgDhK1IISVDrLKnkk8lPQ3V3y8ivICSxMvpBphcwkGAOQqiCapL0lfF8hsjI/sN84LbRBKMNOwWRBaWVlhkw66xCHxvm+ydBbrhTrTuzC54aIgBE+mwoHO+h70Tcf7YDUhQ+LCvwmWbn0ufQ/L/8FMqgBgaOE72GqAmIcNibu7u06mXNg2UbqBEA/w4OBA+R5YLtzS0kKGXN/7fi39x9DNhmINcJa6E7woTpWx0tkDHrLu2h5MAyVZ8d6ws7lqiMD83fdCLPn4Mex9bGBBA+O40fDl5SUPnA5BgWhGRka4j+D4qD/D3pBtNsxxU6ZyJF1dG/ogyWznPN3NhoKRcWbAMHdniOS4FHdcCH1hw9z5CTUSjfUv9odRQCJYd3V1eQ8PDxW3bxjDdnp6Wlb7waE8/3AfkG75F6yc8oh1hMEGQugwbKWvBIPWGx8f57b756drKofx6Bx78pdsSEM2QCS/9VkxHENjeqewAREHOP6kcs9ajd/PeJJzY9AwBOV3cG5MRvW+1ZOLXoPn5uSiEiCrZ2dFAVCAWD29zaueH/h25wcWgVg9wdKGVc9QtQNi9RRfS0BWz5G2CGT1JHNLYFbP0rcI5rv53xz+E2AAzlOSXrgD2y8AAAAASUVORK5CYII=";
	private String flechaImg = "iVBORw0KGgoAAAANSUhEUgAAAB4AAAAPCAYAAADzun+cAAAC7mlDQ1BJQ0MgUHJvZmlsZQAAeAGFVM9rE0EU/jZuqdAiCFprDrJ4kCJJWatoRdQ2/RFiawzbH7ZFkGQzSdZuNuvuJrWliOTi0SreRe2hB/+AHnrwZC9KhVpFKN6rKGKhFy3xzW5MtqXqwM5+8943731vdt8ADXLSNPWABOQNx1KiEWlsfEJq/IgAjqIJQTQlVdvsTiQGQYNz+Xvn2HoPgVtWw3v7d7J3rZrStpoHhP1A4Eea2Sqw7xdxClkSAog836Epx3QI3+PY8uyPOU55eMG1Dys9xFkifEA1Lc5/TbhTzSXTQINIOJT1cVI+nNeLlNcdB2luZsbIEL1PkKa7zO6rYqGcTvYOkL2d9H5Os94+wiHCCxmtP0a4jZ71jNU/4mHhpObEhj0cGDX0+GAVtxqp+DXCFF8QTSeiVHHZLg3xmK79VvJKgnCQOMpkYYBzWkhP10xu+LqHBX0m1xOv4ndWUeF5jxNn3tTd70XaAq8wDh0MGgyaDUhQEEUEYZiwUECGPBoxNLJyPyOrBhuTezJ1JGq7dGJEsUF7Ntw9t1Gk3Tz+KCJxlEO1CJL8Qf4qr8lP5Xn5y1yw2Fb3lK2bmrry4DvF5Zm5Gh7X08jjc01efJXUdpNXR5aseXq8muwaP+xXlzHmgjWPxHOw+/EtX5XMlymMFMXjVfPqS4R1WjE3359sfzs94i7PLrXWc62JizdWm5dn/WpI++6qvJPmVflPXvXx/GfNxGPiKTEmdornIYmXxS7xkthLqwviYG3HCJ2VhinSbZH6JNVgYJq89S9dP1t4vUZ/DPVRlBnM0lSJ93/CKmQ0nbkOb/qP28f8F+T3iuefKAIvbODImbptU3HvEKFlpW5zrgIXv9F98LZua6N+OPwEWDyrFq1SNZ8gvAEcdod6HugpmNOWls05Uocsn5O66cpiUsxQ20NSUtcl12VLFrOZVWLpdtiZ0x1uHKE5QvfEp0plk/qv8RGw/bBS+fmsUtl+ThrWgZf6b8C8/UXAeIuJAAAA20lEQVQ4EcWTjQ6DIAyEx7L3f2XGMT9yq9ioMUqireV+WtRSa309sd5PmMrzkxmXUtqB1JJhfE94f/Y86mxOjAjRRa7IpxNjpvffcl27JxcnLmnEtZrYTQVGiHoUOPusUQYXca+xSddtb7QPHoxixnXcMEZkRoSQmWe8Gb8f9R5TkREHv9T6CdAUJjGy3zR+eOlFEAZeh+g1RFSjmYz7h49ACcTaIqyJx/v1Bshn5jQcuauvGpEzEXHMiNRdc+s/dsyhXCZt6dZ5M1NtXDoxHWJGpO5x/E5evCP/AvXEghWh5LN1AAAAAElFTkSuQmCC";
	/**
	 * Reuses the same data as flechaImg.
	 */
	private String videoXImg = flechaImg;
	private String corporativeImg = "R0lGODlhQAHgAaIAAPClBgA0kvj59Q1SlWud0UlfYZqANkB5uyH5BAAAAAAALAAAAABAAeABAAP/GLrc/jDKSau9OOs8CBlb2ByHaJ5oqq5s617d9850bd94risDuP/AoHBILEZ6xqRyyWxaDh6fc0qtWmtQ2XXL7a560t2A5C2bzxUPAc1uu4Pqt3xO/yJv4bp+z4dAS32Bgnpxg4aHaGN5iIyNR4uOkZJDHoCTl5g5MZaZnZ4tYDZQkJ+lphiVp6qrTwScrLCxsrNld7S3pTGkuLyNujVjvcJUZDSbw8iOqcnMhqHN0NHS09TVZr/W2bVRNH/a3ynYL8vg5cQHu+bq6+zt7u/w8RO2Ls/y8eIthffw+Sz7/N7RA5UuoMGDCBMqXMgwUodXDbP5U5ElYrmJKbxZ/DYG/93GjyBDihxJZCDJiBhPIjMZjptKaMdcFHvZLCbNhixv6txJMidPfuR+GrQplJdGFvaK4gKo9N7RplCj9vMpVV2WglW/Xc06i2oIr1w7pQzL0SXZdR2xnlWYdG25oG7BwY2rrS1dsWrvNmOqtxpfqR3V2cUAFuHfhWMVVvyYeCqkvAZnItzaNxvldSQgM140uKyWnZflNRYZWrTmBjEQBgZtll1mwJLRtq48bTRtWadFx7Y4l2FpnL0X/q6wGrNHkIUfLLaW2w6/5dSg67B928xhG9Sre1EkJLn2Kd6RzmbGfeh4POeRSYfRHFb2L6+lra8wPNnuFvEvhqgfMbjq9v+dPKWDf9+hcR12BeoxChauJBjNgcwdZ5WEOgj4lgcavCdWekrNNwF/q2hIGIftNPeQMOFlSKKDtQAoQnEsugEiCi7GeIWHKhBoYxswgqKjQLmlWE5+kWE44me5CAkVjhCIaAiEJqS2WZA19gGlCDMa0+CO9VQpwYlCZMmlKk6OGQCRoFD4w31mvvijCG++IKYpKS74CVH6bAlEmZNkh6dYCOJBipeNzKlAnMMQqiKSyfQoC5pfrDgDn2068KcKlEapaKUBSPoVpPgxyikrlwok0aaoiPoOk32AmpGnL6L6qKp+wDpHqSgYugGiNSHq6CC40ihrA1dGkykiw4qh5Kj/QZQ3KZvM2pFssfvZGq0GvGLA6gnbDpWsE8Ge8G1P2fK47JoQ3dOZpeWKpaZ4tDabCbXrwkLtouNqa+Qk3TqjZ6hrALNEv4GcW8e9HFD0bhO/xmWhEwhrme61EixM0b9E6HqnwZFEzAaYvWh8BccReIwatHvm64jIVRz7QL0WuEyjtQ7BSjITMk9Ks87xehIusF7e3CTOKr/hqlH7xlo0fT1T3ErAJpjsI8YOHh2lxalCXcTOtDjrxs8lCU2YO1Lj3O6TVIND8MhVNgwD1y6UfSfKDCztBcsL5GyC1bfgvWHTFND9gtiq+L2F25cYjpvdQSgeDtY7rJ2glOJym/QQ/zBzBLkvZysgubAKyU0H2F8yTvo6otPBN7id96IW4Th4HWbaKWNG+xupR9n6BrCHfDkdcmdeMeAsfE4N4l/n+vuNyztdfPOWMn7E5qZJD97rcJ+Vu6DW1539rsQbBr3Zt+eweqTlI9b74LsL3oSdAQm/ncFgr6/T9qP/qPc81AM1/iWF2d/wwocP+8Wue3VjnPG8hcC3pc95//ifEU73MvcZcGhFwd8MzheBGQmwZA8cifyMtqIPQmB3EIwVcRTYv4MgL4Udk6ATOCgu0zVwGg+zAgWjVxATsouAMDwUEB0AIR+i5nsRWaAXoHTB6EVFiV0YIQRfCBP3BdFS6Bkilv+QeK0dYvFLXIyZDEkzxgm2LocLsCKLHGe+Fp6wjNGiYh1kN50QNuUhN4zcxOQURnJpMREoFOMeq2LEmLkxBH28YjfgaCnINVGRytMathiJKUrq5JHhyNsGFoNJzyWSMZ982WPeRTkGWGgif5BCJdikKJCFRUOjhMhE+DLL3/0GIGoYz1zkWBl6gIEltZRkAGopy+VB6ldP6Yguf4fKtHUyIfTIJTPH87CccEaNGJzHKDkzmxgEZT7PrItJxCFNYZ5pYUHLHho1pZxcSqE0l8pjiNopTJv8Mpx5UyeGeGk5TvxqLlCsxp/AKU8nvogMbEzTItZTSADu5k9SrENAf0D/x4nQ0T0LpSb1gsGIYfEzBcs05ypoackFaDASCe3nDwuKrkWctFN2DMc21QRMzkgvpTVcaSNZWo9dru8Z/iDFfU4Z0qTd8l/e7GbveDq9YsaUCqXkQShhEBqiioovR/1mN4OSVEbtcjz4BAJAn5qxqRKHlGqgEElFBT9TpuuXBj1ZHsaghjyM9ap6QkJEW/aAl7JvkDSC1FoXajGmUgCYVIuJLn5DwypY1bDwcWpGzRnWw91hsVtNbGWnBlkOpAue5+ls5drIA25SjaDbeahZo/RGiBgPmxs85Mkm+oVa1XO1dSSrKKbpzCDhljhn6yoXxklN3Q4BUusM7GRt2kpu/+wVpMYVIgkAu0nZfgUStNws+ESaI2bC9kVpLCmN2Mm+6F7Mtb99niy/207qVki8gkhvtdj6x8aF0bDa5YBoKYpdZ85wefl1hBcLRV/3UpSe+yXaQQOJGrRR1rA4LRjcsmDdCTAYqu+KMOiOWN9nGbin9RWgX5knqgDrdGDybZKLflrhW5mWqQ3V1xqSO0F1hdZe8M1igoHmUvMOgsZl7bAod3yFCycKQECWMZFbluEcdw1uGtSwJ2iLGyg7Oa4CTSx7SdXYBC6ZTgjeQ5Jn92GS/ObLb/yAaKmcxhYL9MVs+IORI1XmNPh4SCnW0p2Ngao5H+8+JqZqsj6azz03+P8kMT4c1wZ8xzyPTFJouihdWNJlOeQFf4T2Y50JvGkwChmUn1ZeZ1GVaHUZIa1ohqRMcjkpOIVa1XbuNAV0RFxDw/qw5QUsVv+Y6VsXb3P4G7Gv4bMpNg+7FsdO9ifamoTnKnvWc66XVTct6WefKcrj+0u5/BytMT9teG9tDretXTrpBZrc6E63UAjnbHWvWqTeZjSse+0Hi3noXvJWdUJL1RlXrjDVYdm3o939pS0fgeAIvwm9+/rqhLspXt7Jt8PFlZ7sMHviaUKnpwFuo4WHl9ccj5E3qyRljAP3vpMKeV/a/UZCSdzkvGPwy2E+yXTI79w0J9aVcy4u9gqb50z/AznQ91NpU+48vLImeBbuTNekE9HW1vam0z3ZcG9jHK4Un/rQb6T1re9p4F7P23ctqvIgiswkxg67AxL682ErYlkzH6abHS7N9lxc7eNwJ94tO3dDdn3vOk4g4PmMr0KXHYYjz1AYSs3zpQft8Ih3BeT17ZHJT3wTaR/8ClaJWwlVW/MV/PvLXNJ2r6cl5loY996XrkVb4Fzpegf9OWRPe0wUnei1P2wq7g46xqP7GNkFkC58D3uISO0Xr3d3HPy9wtwTRIjcdb59RS/9xlne5JkHuquClv2cK/Y4Vl+75K9vpmUUQm6qB7oqt+QsId2++oNKf/UdaGDyu70w8p+//wVKb3qDe1n/ZxUGouNxoAcQE1VyQ0cOqRNVAHhwJnU5p0cY9kcxstMY+Sd9iRF3DVgtE9hFR7eBGrBvIHhYlfd+DHCBORdh/Edzl+FKVBEbnzeCwxQGlJESGtiAIGODKGh6WBGBoiSD9AeEYrCDQjiDv9aBnAJ3pkV9gDdgc0GEMIcnxZATvYGESThXUYARMViEcrdHwwd2mncgl2WF7VAABnCGaJiGariGbNiGbviGcBiHBiB+TBgjBQAAeJiHeriHfNiHfviHgBiIgpiHL5NsdziIiJiIiriIfEhsLfcdh8iIkjiJlEiI2bR/AAaFG/GHAiAAgeiJiAiKlUiJtv8lY/VGhsIQiXvYiZ0IiKIoiK84ioxoWzZFU6hYDaqoh60Yi6uYiLwoi4kIU4u3G6xHMQbgh6D4iwDgibHYin3IjM0IjIEINrlUh2txjHzojM6Ih6zIinnYjb8IjqL4itqojLPoKW/nNNi4iuOoi+64jObIje+4jLqYjNIIAOm2jvX4jd9Ijv3oivsIj/x4j5aIeqXDIvrYj+DIjf7IkOZIjsnYjgSJhw+3C5oIEgkJj+LIkPPokM8YkPQokBOJj19RPhd5CGcYAGZYWl2QkdsojyIJk72YjSC5i/FIijrXdSwnYJoUAAZQAAwAlCqJhyAAAHN4hwpwh0I5BS5JkzL/GZIzGZVQKZA3iZMnyFvg8JNJCQBAeYYgoJQKcIxzeIwgkJIBgIdz6JNMlZAvyZEa6Y0O2ZZx2ZZw6ZaySIcnpg1G2ZVG6ZNGOQBi+ZVc6Zc9QJTYWJh/mZRFkItyCZULGZfI2I3Z+JJVGYxiBHWnkJLHyJf4eIgDcIhhyZWAKZpEeYcGMAB6GJZp2R0jOYmVOYkOdIs34JVJOYeoeZR96Zm6SZRn2Zd4WACeSZamCZZkqZg/kJGt+YmvKYmpYo2+4JdpGZhkiZoAUJZcuZvVSZ0FQJ2jeZp9eYx+yZfb2Zc7kIvJyYmNeY/NyT+yiQHAOZQ/2Z3w+Zl/KZbwGZwU/2maw0SRm0mcuDmW1Wmf5XmeBGqZhlQQ3VcGm6mSYgmcfamd2mma8qmUoEmcg6mUtzmUQOmbpImPCzqgBRqif/hu7TkBh/iTJ9qVKPqbEmqYF1qd+rmgxcmig5mfHEqfRXmUq4kDZiiHPvqjQBqkaOhWbVOiDuCVC2qGLNqg0rmXROmifFmYc0iU1OmX1Vma1UmYGXqjqLmUMAEX4QdAZCmWKIqNfAmg3nmaKcmfWYqlG/qfvemgAdqmAKqhW7qj0AAXdWWkIUCm8Umfe2mmnnmbozmacSqcHDqfNoqmMYqPqJmjvemXxmkNrNdwdICNP5mSSpqHQKmkK2qUh+mihP9KlmwKqJLaqN7JldNJp4S5mRm6kln2AQhoBmboA5kKqtsJnOtYppkqlk/KlU/6k046pakKnZF6omcprGOJmw6qrKeapT3Vd2eAfHz6JWfoqZ/5mcKKltGpqX+plJs5pvj4l6AKo+Q6pebqoC1aq5pUqhR5lvTppTnSjdWaHCZIq2m4qfGpq856huUqrIZKqlPqoAF7pddZo2kKnuB5pKTprziaocUjju5xkkHQo7jKoHsYndz6m9dKmkqarI9Kkedqn985rsSKmhBwowfLl/ogsaRCsfXQldoKmNp6rdoKqpnKr/aJqSvqr7oaqU6arEhJqnOqpPQpqSQZlMcKrP3/mrQqII4CUDDVShwsqZI9kK9rmIdeKZjbeZhmOqbKOrTqSq5KOp7K2qXgeqRampol2wJQ2wdEAbNCYIZdabZgWZs9mq89sKl7CZ3dSbJXKqw9epamSbRAa7BC27cNAKeYaqHyegJvayWS5xEreD0zuLBXu5d7y7eJuY5d66RMq53X6Z09eodou7KI2ptVeqRySp9oqqEsELl8gARx8BoMGAi6Gqg5C5zvqbMoCpi7up3dKaXUiZbgCqyFCqwf65thW7TvurjouqnUyaw++bQuKwjSMatGoJWwOkydyrP6iqLY+pl8u61qqqpaS7Sma7Lgib4ge67D6bQLsKYd6q+2/+mbXiK7gsBNzrkEgJmU7xmWnzlMZgoG9nurxoux6LuyoZmspNqlpFq6p/me7Wuyj3qkOmqdxZqsHMxh3dgz+nsyBPDBZUZXJLxfzHcG49muQJmt8JqbCWy1e0ubecO79pkHSomzt0qou8CmhOsA2xkBvCmudQO19AoBISxVRtyJ7jXCS2ypzwPFPyCzPtmp+3mmV9yf/rqHjxuUA3wE4Uq3qooVxUqeGKCVqXsoS/zBD5DEB7DGR9wkcMyKkHW721E3Dayw/2m6w8kDP4sC6xuyXSzE4zrIFXDDwzTH4OgAIezEiiwAkPDGjywA1ji1gne/duq8ZguyWzyYKuCdKP97mmccuCKAjSY1yazYAPoryag8V6jciX2mJ3IrBvI6pWWZprlblBy8k0AcoM3hrCHgmZ3yyp2oNbI7AMTciaqczJuyD5VbBP8LwTVaqEEMmt6ah7KivBDQvQ9wt9vcwi/zrskMywsgu+NMyaeczNE3SZYAPwTIBV45mJ/6laDpwHSLp6EJzpYCyg+guA0gpz/MsPjMAGs60ODpyOBoCcgMtVATuQstjgqN0N1YzgydT0aMFOmgvd3hpaIslGgcoPspygmJwe27CCW9CGYclGnok6L8z54MvRwsoEGJj0bsUubsshJNziMAtSDAynFsSlDbv+K3zm7QwtZpqIAps0n/TbgB3CQeasu9XMVBTND4rJ2aiaIO8NJ545ud+rw1/NATjcTi6AORy9MnJI5rkNMipdYH5j1CXZ5lqZJCKZRJzbtdjZZa283TzLBCK69IiRocu6wLywApHZppOpTymzdoXTIQrQBlfb1rt9hJzACTHTlg2ALgacNxTa5WG6e5qoaPO6harQD8eZpzVdXhuqx/TdCP258P6tVFnNBHsNgB8NhsHAFvW9mODdnN8oFBMMGm7cLyTJIYyq972ay9zMAz7aHC+8+hncPEutrzi88N+toDfSaNLcfgGDC2zYrRl9u8vcyLHA1T3bX7Cbzdybt/CQLki4YoXdoMO67k+8+o/13ItznYCzDa4bm0ic0DtN1X2d3dqazdbKzbtR3eWOJJb10FB6utcv257u2p+2qWW72tw0Tfwgqvi9vfSJmdOJvVj5uhCsubbYzguw2OZO2yZg3g2z3MLc7itw1S0CemahqW5m3DAdq1oI1Fv1nYVRzPeaCVDPuoaevSF764Ktqb133gL04sNz3eOR21kT3WLo7ilhLUKwAIp3SLK2m6aOzRaFmWumrXTT3dRkniC5DDH7u4/wvEFKrfLH2W3czBPq6SaozlSvzfDm3EnBDlUg7WMV7l4x07ly0Gcg2fM+gDm3qm7Y2no4rmNj6sQFycliK8pOCx33zkqLGU52wJOf9N0cns6eNM1OhDhmlZmJ1K1/MpzBB8rZuuiqENrHBO6RkQxn26lH6uyIBwzOMc28RsN8WRwnLQ0nnzuyxtrn2LqahRwBS+lcoKrWn+4aPsoX0K7UyezCce1nfeyjv9ygs+QFZ46rYpwFb7nX46EMN5iLUcvdZOmNeJAWFuyF9S2ICOyts+4On8yJGMyt8ORv1+nC1sm0sZxB17nRQs3ZcLqm0+v9BJ66QNsHUOxJ695BNQ57m+xveuzE6uyLvg02v875fQuy0smtcqvhuK1zKtr/zK2l0KwUu5meirn069rITJ5tt8v4Ps8Wjd5FZ+5WvcNB3w83pmycXOoKjO0gL/L6d2na1Jfa1le9zDuqWBW9BUz59WXLpkq+Rqar7cm6su+iESzX5OLEkgEvQkfCQfLMUcRvQETb5XO93xqcBnXpo2rIaj2axSH6/o+6hIWqt779qGmqzDGr/oitiHniiFrgTAKQVf/Kg167MifZsbu7tm2eMGK7jt6/TKu8OJmvlDebqY37BDOSTSugX6zAOnTrdSgKlJbbxb/Lm5q/ShuvkgvfU5rLyEyrzufvfqq5+wHasgTwTtrpaRLqclD6MpCqijebC+iq65T7Mdq+7larTimqMrWf1suqHy/qVqJnmDMNUsfbXNfu6I+adxWrxGm5rhmrQdO73TH6xAi5tV/xypzS/M228s7J34OlCcHI0AVrprBkoZD5gxQgE2QPd9G6BBQfRx22VtkjVEJxAHMQlxwWns/g8MCofEovGITCqXuwGBkGFKp9RjrGBT7CauAZaSU4RaJUpE1uGYWeyx2YOLbDCWh6YD0Uqq/L7/DxgoOAjkYEYjkWNB8/BC49UC4dVIEtMj6cIzo5nW06Kj5mKX57FHeIqaaqPK2rqlUXLB1Yjl8EnDEWFZqinJsClKMvcRYzaRhov14WHn6vyMRAA9DSgL5tNT/OCFkXgIKaYcRzfOiQUax3x3TIJHQg0f73MgX7+UMcFts9DUmEXxoseKGcZcDKyhbsO6gTq0qP8hJaOZvYn2olCUly2KFhtyZL1bJenKiGsM8Xx5Z0LHHIbnLunqAeuiTGoHCNCbWXHjhAsevCSMyCJiLUSh0Ig7h6UnxBc7OuB8Su2JTYtQoWEAkuEKx51D18G54wnonaY4YPrwuSpt1bXPBtS0yfZihmZ2FM6o4BJcU65b5iaNC3jik5uB4SVtUALOXIENs+n4sbGwZJlUJ8tLSqEpzA4knVr+DDr0qcoefCT1LDq16tWprrJ+DTu27Nm0a9u+LffAAdK4e/tm6wTK7+HEob7lXTy58mfHlzt/7sw19OnUq1u/jj279u3cu3v/Dv6z9PDkl7t9Uj59cqlPkKt/L1uoqm749G9jcF8/v/79/Pv7/w9ggAIOSGCBBqIShVv4HchgK4MFIFWDEkaFXoQTXuiKbgliyGGHHn4IYogijkhiiSae2NqCKJaooA8Prgiji+jtYGGMMNZEWIs2xqjijj7+CGSQQg5JZJFGHtnfeDbshmSHzckoTZMYPrkDjlJyqKRaV27JZZdefglmmGKOGWSWZO734g9vnQlgmvO0x6Z/GgbhFmFx7pcAADs=";
	
	/**
	 * Puts publisherId into the slot that matches tipoAd. Any other value, ALL included, only
	 * prints a warning, leaves both ids empty and still runs init.
	 */
	public BrivoraAd(Context contexto, AdNotification listener, Handler handler, int tipoAd, String publisherId) {
		tipoAnuncios = tipoAd;
		String idBanner = "";
		String idInterstitial = "";
		if (tipoAnuncios == BANNER) idBanner = publisherId;
		else if (tipoAnuncios == INTERSTITIAL) idInterstitial = publisherId;
		else System.out.println("<brivora> You must use BANNER or INTERSTITIAL");
		init (contexto, listener, idBanner, idInterstitial, handler, tipoAd);
	}
	
	/**
	 * Accepts BANNER, INTERSTITIAL or ALL. Any other value skips init, which leaves the instance
	 * with no context, handler, listener or user agent.
	 */
	public BrivoraAd(Context contexto, AdNotification listener, Handler handler, int tipoAd, String idBanner, String idInterstitial) {
		tipoAnuncios = tipoAd;
		if (tipoAnuncios == ALL || (tipoAnuncios == BANNER || tipoAnuncios == INTERSTITIAL)) init (contexto, listener, idBanner, idInterstitial, handler, tipoAd);
		else System.out.println("<brivora> You must use BANNER, INTERSTITIAL or ALL.");
	}
	
	/**
	 * Keeps the context, ids, handler and listener, and reads the user agent by building a
	 * WebView. It sets refresh to 25 s and time-out to 0, resets the error count and installs a
	 * no-op extended listener. On API 14 and above it registers the lifecycle callbacks. Any
	 * exception there, such as a context that is not an Activity, is swallowed, and close
	 * detection through lifecycle events is then lost.
	 */
	private void init(Context contexto, AdNotification listener, String publisherb, String publisheri, Handler mHandler, int tipoAnuncios) {	
		this.mHandler = mHandler;	
		ctxpadre = contexto;
		publisherIDBanner = publisherb;
		publisherIDIntersticial = publisheri;
		this.tipoAnuncios = tipoAnuncios;
		MBL = this;
		ua = this.getUA(ctxpadre);
		this.tiempoRefresh = 25000;
		timeToOut = 0;
		currentError = 0;
		adListener = listener;
		this.extendedListener = new AdNotificationExtended() {
			
			@Override
			public void didUserCloseAd() {}
			
			@Override
			public void didUserClickAd() {}
			
			@Override
			public void didTimeOut() {}
		};
		try {
			// Build.VERSION.SDK is the API level as a string. Activity lifecycle callbacks exist
			// only from ICE_CREAM_SANDWICH (level 14). At construction inAppAd is still false,
			// because only setFullScreenRelativeLayoutId sets it.
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !inAppAd) {
				insertarActivityListener();
			}
		} catch (Exception e) {
			
		}
	}
	/**
	 * didActivityLaunch arms registrarCiclo. The next onActivityStopped sets actividadLanzada, and
	 * the next onActivityResumed reports didUserCloseAd once. For example, a view opens a landing
	 * page, the host stops, and the user returns and the host resumes, so the app hears the ad was
	 * closed. registrarCiclo also starts armed.
	 */
	protected boolean actividadLanzada = false;
	protected boolean registrarCiclo = true;
	protected boolean listenerInsertado = false;

	/**
	 * Registers at most once per instance, guarded by listenerInsertado. The cast throws when the
	 * context is not an Activity, and init catches that.
	 */
	protected void insertarActivityListener() throws Exception {
		if (!listenerInsertado) {
			Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
				
				@Override
				public void onActivityStopped(Activity activity) {
					// Clearing registrarCiclo here means only the first stop after arming counts,
					// and later stops are ignored until didActivityLaunch arms it again.
					if (registrarCiclo) {
						actividadLanzada = true;
						registrarCiclo = false;
					}
				}
				
				@Override
				public void onActivityStarted(Activity activity) {
					
				}
				
				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
					
				}
				
				@Override
				public void onActivityResumed(Activity activity) {
					// Consumes the flag so a single launch produces a single close report.
					if (actividadLanzada) {
						actividadLanzada = false;
						extendedListener.didUserCloseAd();
					}
				}
				
				@Override
				public void onActivityPaused(Activity activity) {
					
				}
				
				@Override
				public void onActivityDestroyed(Activity activity) {
					
				}
				
				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					
				}
			};
			((Activity)ctxpadre).getApplication().registerActivityLifecycleCallbacks(callbacks);
			listenerInsertado = true;
		}
	}
	
	protected String getStringCerrar() {
		return cerrarImg;
	}
	/**
	 * Sets the position to show the interstitial ad.
	 * @param position Interstitial position.
	 */
	public void setOASPositionForInterstitial(String position) {
		this.positionForInterstitial=position;
	}

	/**
	 * Sets the position to show the banner ad.
	 * @param position Banner position.
	 */
	public void setOASPositionForBanner(String position) {
		this.positionForBanner=position;
	}

	/**
	 * Sets the AdMob application id.
	 * @param adMobId Is given by AdMob.
	 */
	public void setAdMobId(String adMobId) {
		idAdmob=adMobId;
	}
	
	
	/**
	 * Sets the AdMob test device id.
	 * @param id Mobile device id.
	 */
	public void addAdmobTestDevice(String id) {
		testDeviceId = id;
	}
	
	/**
	 * Sets the time in seconds the banner will show the ad. 0 means no refresh.
	 * @param i Refresh time in seconds.
	 */
	public void setTimeToRefreshBannerAd(int i) {
		// Converts seconds to milliseconds. A nonzero value below 8 s only prints a note and is
		// stored as given, so 5 becomes 5000. The value reaches the views built after this call.
		i *= 1000;
		if (i < 8000 && i != 0) System.out.println("<brivora> Refresh set to 8 sec. ");
		tiempoRefresh = i;
	}
	
	/**
	 * Sets the time in seconds the banner will overlay the app.
	 * @param tiempo Time in seconds.
	 */
	public void setTimeToBackBannerAd(int tiempo) {
		// Seconds to milliseconds, and 0 keeps the default. Below 8 s it prints a note and stores
		// the value as given.
		tiempo *= 1000;
		if (tiempo < 8000 && tiempo != 0) System.out.println("<brivora> TimeToOut set to 8 seg. ");
		timeToOut = tiempo;
	}
	
	/**
	 * Sets the time in seconds the Intersitial will show the ad.
	 * @param tiempo Time in seconds.
	 */
	public void setTimeToBackInterstitialAd(int tiempo) {
		// Seconds to milliseconds with no lower bound. For example, 10 gives 10000, used by
		// interstitial views built afterwards.
		tiempoCierreIntersticial = tiempo * 1000;
	}
	
	/**
	 * Custom base 64 resources are not applied; the built-in images are always used.
	 */
	public void setStringResources(String id, String id2, String id3, String id4) {
	}
	
	public static boolean isOAST() {
		return isOAST;
	}

	/**
	 * Custom image resources are not applied; the built-in images are always used.
	 */
	public void setStringResources(int id, int id2, int id3, int id4) {
	}
	
	/**
	 * 	@param lay Id of the full screen RelativeLayout.
	 */
	public void setFullScreenRelativeLayoutId(int lay) {
		layID = lay;
		// ctxpadre must be an Activity whose content already holds this layout. If the lookup
		// returns null, inAppAd keeps its previous value.
		rl = (RelativeLayout) ((Activity) ctxpadre).findViewById(layID);
		if (rl != null) inAppAd = true;
	}
	
	
	/**
	 * @param pos Expand direction. Possible values are UP or DOWN: </br> 
	 * 		<b>UP</B>: banner goes up when it expands. </br>
	 * 		<b>DOWN</b>: banner goes down when it expands.
	 */
	public void setExpandDirection(int pos) {
		// Expanding upward needs the banner anchored at the bottom, and downward at the top. Other
		// values are ignored.
		if (pos == UP) posVertical = BOTTOM;
		else if (pos == DOWN) posVertical = TOP;
	}
	
	/**
	 * Sets the position of the ad for propietary networks.
	 * @param vertical Vertical position. Possible values are </br>
	 * 		<b>CENTER</b>  </br>
	 * 		<b>TOP</b> </br>
	 * 		<b>BOTTOM</b>
	 * @param horizontal is the horizontal position.
	 */
	public void setPosition(int vertical, int horizontal) {
		// Stored without checks and read only when the next view is built, so the change applies
		// from the next ad. The curl view always uses 0,0.
		posVertical = vertical;
		posHorizontal = horizontal;
	}
	
	/**
	 * Sends the current location to Brivora.
	 * @param longitud 
	 * @param lat
	 */
	public void setLocation(double longitud, double lat) {
		// Read when the next BackProcess is created. The task keeps its own copy for the query and
		// the ORMMA view.
		this.longitud = longitud;
		this.latitud = lat;
	}
	
	/**
	 * This is the listener for Brivora who will return success or error to the app.
	 * @param listener 
	 */
	public void setAdNotificationListener(AdNotification listener) {adListener = listener;}
	
	/**
	 * For Propietary networks.
	 * This is the listener for Brivora who will return success or error to the app.
	 * @param listener 
	 */
	public void setAdNotificationExtendedListener(AdNotificationExtended listener) {extendedListener = listener;}
	
	/**
	 * Spaces become %20 because the string goes straight into the request URL. Other characters
	 * are left as they are.
	 */
	private String getUA(Context ct) {
		WebView webView = new WebView(ct);
		String ua = webView.getSettings().getUserAgentString();
		return ua.replaceAll(" ", "%20");
	}

	/**
	 * URL-decodes the ad's image field as UTF-8 to use as the ORMMA tag. If the encoding is
	 * unsupported, it returns "".
	 */
	private String getAdTag() {
		String tag = "";
		try {
			tag = URLDecoder.decode(ad.getImage(), "UTF-8");
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		}
		return tag;
	}

	/**
	 * Requests a new ad from the server and shows it once it is loaded.
	 */
	public void requestAd() {
		// Resets the error count and clears any views through the old task. On the first call hilo
		// is null, and the exception is swallowed.
		currentError = 0;
		try {hilo.limpio(true);}
		catch (Exception e) {}
		ejecutoHilo();
	}

	private void ejecutoHilo() {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a reply still in
		// flight cannot replace the new request.
		try {
			hilo.cancel(true);	
		} catch (Exception e) {}
		// INTERSTITIAL and ALL both use the interstitial id.
		String publisherid = tipoAnuncios == BANNER ? publisherIDBanner : publisherIDIntersticial;
		hilo = new BackProcess(publisherid, ctxpadre, longitud, latitud);
		hilo.execute();		
	}
	
	public void reload() {
		// Ignored until an ad has been received. INTERSTITIAL requests again only if no
		// interstitial has been shown. ALL turns into BANNER for good once one has been shown, and
		// BANNER always requests.
		if (!isLockAd) {
			currentError = 0;
			hilo.limpio(true);
			if (tipoAnuncios == INTERSTITIAL) {
				if (!interstitialMostrado) requestAd();
			} else if (tipoAnuncios == ALL) {if (interstitialMostrado) tipoAnuncios = BANNER; requestAd();} 
			else requestAd();
		}
	}
	
	
	/**
	 * Decodes Base64 to bytes and then to a Bitmap. BitmapFactory returns null when the bytes are
	 * not an image.
	 */
	protected Bitmap setBase64Bitmap(String encodedImage){
		byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	}
	
	private void showAd() {
		// onPostExecute sets isAdLoaded. Clearing it before ejecuto means one load produces one
		// show.
		if (isAdLoaded) {
			isAdLoaded = false;
			hilo.ejecuto();
		}
	}
	
	/**
	 * Kills all actions of the Brivora ad.
	 */
	public void stopAll() {
		try {
			hilo.limpio(true);
		} catch (Exception e) {}
	}
	
	/**
	 * This will kills all actions of the Brivora ad when pressing the back
	 * Android button of the device.
	 * @return Returns false if any ad was not showing
	 */
	public boolean onBackPress() {
		// Picks the view for the current format. An unknown or empty format, or a view never
		// built, gives null. The NullPointerException is caught, so the result is false.
		boolean antes = false;
		try {
			BannerClass bannerAux = formatoBanner.equals("banner") || formatoBanner.equals("mbanner") ? banner : formatoBanner.equals("ebanner") ? 
					ebanner : formatoBanner.equals("vebanner") ? vebanner :
						formatoBanner.equalsIgnoreCase("e5banner") ? e5banner :
							formatoBanner.equals("celtrabanner") ? celtrabanner : 
								(formatoBanner.equalsIgnoreCase("video") || formatoBanner.equalsIgnoreCase("image")) ? intersticialbanner : 
									formatoBanner.equals("curl") ? curlbanner : formatoBanner.equals("overlay") ? 
											overlaybanner : (formatoBanner.equalsIgnoreCase("ormmabanner") || formatoBanner.equalsIgnoreCase("ormmainterstitial")) ? 
													ormmabanner : null;
			antes = bannerAux.onBackPressed();
		} catch(NullPointerException e) {}
		return antes;
	}
	
	/**
	 * Formats treated as banners, with "image" counting only in BANNER mode. recarga requests a
	 * new ad only when this is true.
	 */
	public boolean isBanner() {
		return formatoBanner.equalsIgnoreCase("banner") || formatoBanner.equalsIgnoreCase("mbanner") || (formatoBanner.equalsIgnoreCase("image") && tipoAnuncios == BANNER)
		|| formatoBanner.equalsIgnoreCase("ebanner")  || formatoBanner.equalsIgnoreCase("vebanner") || formatoBanner.equalsIgnoreCase("e5banner")
		|| formatoBanner.equalsIgnoreCase("admob") || formatoBanner.equalsIgnoreCase("ormmabanner") || formatoBanner.equalsIgnoreCase("celtrabanner");
	}
	
	/**
	 * An in-field of "1" means the ad opens expanded.
	 */
	private boolean expandBanner() {
		return ad.getIn().equals("1");
	}
	
	/**
	 * The four methods below hand view events to the current task. They need hilo to be set.
	 */
	@Override
	public void didReceivefail(){
		hilo.fallo();
	}
	
	@Override
	public void didOnReload() {
		hilo.recarga();
	}
	
	@Override
	public void doPing(String dir) {
		hilo.ping(dir);

	}
	

	/**
	 * Passes the time-out on. In ALL mode it clears the views, resets errors, switches to BANNER
	 * and requests a banner. In other modes nothing else happens.
	 */
	@Override
	public void didOutIntersticial() {
		extendedListener.didTimeOut();
		if (tipoAnuncios == ALL) {hilo.limpio(true);currentError=0;tipoAnuncios = BANNER;requestAd();}
	}
	
	/**
	 * In ALL mode this behaves like didOutIntersticial. In BANNER mode it goes through recarga,
	 * which requests again only if flagRefresh is set and the format counts as a banner.
	 */
	@Override
	public void didUserCloseAd() {
		extendedListener.didUserCloseAd();
		if (tipoAnuncios == ALL) {hilo.limpio(true);currentError=0;tipoAnuncios = BANNER;requestAd();}
		else if (tipoAnuncios == BANNER && refreshAfterClose) didOnReload();
	}
	
	/**
	 * If refresh is on and the ad allows it, a BANNER-mode instance reloads. Otherwise the view
	 * for the current format gets out(). Interstitial formats other than ORMMA map to null, and
	 * the exception is swallowed. For example, with tiempoRefresh 0 the banner is sent out.
	 */
	@Override
	public void didTimeRefreshOut() {
		extendedListener.didTimeOut();
		if (tiempoRefresh > 0 && flagRefresh) {if (tipoAnuncios == BANNER) didOnReload();}
		else {
			try{
				BannerClass bannerAux = formatoBanner.equalsIgnoreCase("banner") || formatoBanner.equals("mbanner") ? banner : formatoBanner.equalsIgnoreCase("ebanner") ? 
						ebanner : formatoBanner.equalsIgnoreCase("vebanner") ? vebanner :
							formatoBanner.equalsIgnoreCase("e5banner") ? e5banner : 
								formatoBanner.equalsIgnoreCase("celtrabanner") ? celtrabanner :
									(formatoBanner.equalsIgnoreCase("ormmabanner") || formatoBanner.equalsIgnoreCase("ormmainterstitial")) ? ormmabanner : null;
				bannerAux.out();
			}catch(Exception e){}
		}
	}

	/**
	 * Only forwarded. Detecting the return from a landing page relies on the lifecycle callbacks
	 * and didActivityLaunch.
	 */
	@Override
	public void didUserClickAd() {
		extendedListener.didUserClickAd();
		
	}

	/**
	 * Unlocks reload before passing the view to the app.
	 */
	@Override
	public void didReceivedAd(View v) {
		isLockAd = false;
		adListener.didReceiveAd(v);
		
	}
	
	/**
	 * Address of the Brivora ad server: the system property brivora.server, by default
	 * https://www.brivora.com, so that the device data in the ad requests travel encrypted.
	 */
	protected static String getServidor() {
		return System.getProperty("brivora.server", "https://www.brivora.com");
	}

	/**
	 * Runs inside doInBackground, because it does network I/O. It gathers device data and builds
	 * the query, then parses the reply into an AdInfo and records its format. Coordinates are
	 * written as digits: Double.toString drops the dot and is cut to 8 characters when the text
	 * was longer than 8. For example, -3.703790123 becomes "-3703790", 2.1734 becomes "21734" and
	 * 0.0 becomes "00".
	 */
	private AdInfo getAd (String pubID, Context ct, double longitud, double lat) throws Exception {
		obtenerDatosTelefono();
		System.out.println("<brivora> Request Ad Brivora");
		String peticion = "";
		String slon = Double.toString(longitud);
		String slat = Double.toString(lat);
		if (slon.length() > 8) slon = slon.replace(".", "").substring(0, 8);
		else slon = slon.replace(".", "");
		if (slat.length() > 8) slat = slat.replace(".", "").substring(0, 8);
		else slat = slat.replace(".", "");

		// BANNER uses the banner endpoint, while INTERSTITIAL and ALL use the interstitial one.
		// Both carry the same parameters, which are appended without URL encoding.
		if (this.tipoAnuncios == BANNER) peticion = getServidor() + "/campaigns/givemecatandv2.php?id=" + pubID + "&longitude=" + slon + "&latitude=" + slat + 
		"&format=banner&os=android&ua=" + ua + "&ownid="+imei+"&country="+pais+"&version=2.0&mac="+mac+"&ip="+ip+"&androidid="+androidid;
		else peticion = getServidor() + "/campaigns/giveme4intersticial.php?id=" + pubID + "&longitude=" + slon + "&latitude=" + slat + "&format=banner&os=android&ua=" + ua + "&ownid="+imei+"&country="+pais+"&version=2.0&mac="+mac+"&ip="+ip+"&androidid="+androidid;

		int aleatorio = new Random().nextInt(100000);
		String posicionOAS;
		if (this.tipoAnuncios == BANNER) posicionOAS = positionForBanner;

		else posicionOAS = positionForInterstitial;
		String cname = "oasc17019.247realmedia.com";
		String adUrl = "http://" + cname + "/2/" + pubID + "/"+aleatorio+"@" + posicionOAS;
		AdInfo info;
		// On any exception auxAd becomes null and the format becomes empty, and null is returned.
		// onPostExecute treats this as a failure.
		try {
			RssParserSax parser = new RssParserSax(peticion);

			info = parser.parse();				
			formatoBanner = info.getFormat();
		} catch (Exception e) {
			auxAd = null;
			formatoBanner = "";
			info = auxAd;
		}
		return info;
	}
	
	/**
	 * SharedPreferences - Obtener primero el contador y luego guardarlo ++
	 */
	private boolean aceptoSesiones() throws Exception{
		boolean accepted = false;
		String peticion = "http://brivora.com/campaigns/umbralinterstitial.html";
		String limite = getPage(peticion).trim();
		int max = Integer.parseInt(limite);
		SharedPreferences.Editor editor = settings.edit();

		int dias = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		int fecha = settings.getInt("fecha", 0);
		int veces = settings.getInt("veces", 0);

		if (dias == fecha) { 
			if(veces <= max){
				veces++;
				editor.putInt("veces", veces);
				editor.commit();
				accepted = true;
			}
		} else {
			editor.putInt("fecha", dias);
			editor.putInt("veces", 1);
			editor.commit();
			accepted = true;
		}
		return accepted;
	}

	private String getPage(String url) throws Exception {
		URL actual = new URL(url);
		HttpURLConnection con = (HttpURLConnection) actual.openConnection();
		con.connect();
		if(con.getResponseCode() == HttpURLConnection.HTTP_OK){
			return  inputStreamToString(con.getInputStream());
		}else{
			return "0";
		}
	}

	//Read Stream
	private String inputStreamToString(InputStream in) throws IOException{
		BufferedReader streamReader = new BufferedReader(new InputStreamReader(in));
		StringBuilder responseStrBuilder = new StringBuilder();
		String inputStr;
		while ((inputStr = streamReader.readLine()) != null){
			responseStrBuilder.append(inputStr + "\n");
		}
		streamReader.close();
		return responseStrBuilder.toString();
	}
	
	private void obtenerDatosTelefono() {
		// Opens the "conteosesiones" preferences and reads each identifier. The country comes from
		// the current resource locale.
		settings = ctxpadre.getSharedPreferences("conteosesiones", Context.MODE_PRIVATE);
		imei = getIMEI();
		mac = getMAC();
		androidid = getAndroidID();
		ip = getIP();
		pais = ctxpadre.getResources().getConfiguration().locale.getCountry();
	}
	

	private String getMAC() {
		String result = "";

		// On any exception, such as a missing permission (SecurityException) or no Wi-Fi service,
		// the empty result is kept. getAndroidID and getIMEI follow the same rule.
		try {
			WifiManager wim= (WifiManager) ctxpadre.getSystemService(Context.WIFI_SERVICE);
			result = wim.getConnectionInfo().getMacAddress();
			if (result == null) result = "";
		} catch (Exception e) {}
		return result;
	}
	
	private String getAndroidID() {
		String result = "";

		try {
			result = Settings.Secure.getString(ctxpadre.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (result == null) result = "";
		} catch (Exception e) {}
		return result;
	}
	
	private String getIMEI() {
		String result = "";

		try {
			// getDeviceId needs the phone-state permission. Without it the exception is caught and
			// "" is returned.
			TelephonyManager TelephonyMgr = (TelephonyManager)ctxpadre.getSystemService(Context.TELEPHONY_SERVICE);
			result = TelephonyMgr.getDeviceId();
			if (result == null) result = "";
		} catch (Exception e) {}
		return result;
	}
	
	private String getIP() {
		String result = "";

		// Opens a TCP connection to a public host on port 80 and reads the local address the
		// system bound for that route. Behind NAT this is the device's address on its own network.
		// Any failure gives "".
		try {
			Socket socket = new Socket("google.com", 80);
			result = socket.getLocalAddress().getHostAddress();
			socket.close();
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * Lets a view stop everything through the same path as the public stopAll.
	 */
	@Override
	public void didStopAll() {
		stopAll();
	}

	/**
	 * Arms the lifecycle tracking so the next stop and resume are reported as the ad closing.
	 */
	@Override
	public void didActivityLaunch() {
		registrarCiclo = true;
	}

	/**
	 * Forwarded unchanged to the app listener.
	 */
	@Override
	public void didResizeAd(int width, int height) {
		adListener.didResizeAd(width, height);
	}




	/**
	 * AsyncTask for one request. Its constructor copies id, context and location, doInBackground
	 * fetches off the main thread and onPostExecute runs on the main thread. It also holds the
	 * view-building and clean-up methods, which the outer class reaches through hilo.
	 */
	private class BackProcess extends AsyncTask<Void, Void, Void> {
		private String pid;
		private Context ctxt;
		private double longitud;
		private double lat;

		private BackProcess(String pid, Context cont, double longitud, double lat) {
			this.pid = pid;
			this.ctxt = cont;
			this.longitud = longitud;
			this.lat = lat;
		}

		/**
		 * Exceptions from getAd before its parse step, such as reading device data, are swallowed
		 * here, and auxAd keeps whatever value it had.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
				auxAd = getAd(pid, ctxt, this.longitud, this.lat);
			} catch (Exception e) {

			}
			
			return null;
		}

		/**
		 * A server-sent "error" format or a null record goes to fallo. Otherwise the ad is marked
		 * loaded and shown at once. Any exception ends in fallo as well.
		 */
		public void onPostExecute(Void c) {
			try {
				if (formatoBanner.equalsIgnoreCase("error")) fallo();
				else if (auxAd == null) fallo();
				else {
					isAdLoaded = true;

					showAd();
				}
			} catch (Exception e) {hilo.fallo();}
		}

		/**
		 * Promotes auxAd to ad, sets flagRefresh and normalises the format. It then clears the old
		 * views and builds the one the format names. Interstitial-type formats also set
		 * interstitialMostrado, and an unknown format goes to fallo. For example, "IMAGEN" in
		 * BANNER mode becomes "Image" and then "banner", and is built as Banner.BANNER.
		 */
		public void ejecuto() {
			if (auxAd != null) {
				ad = auxAd;
				
				// The out-field decides whether this ad may be refreshed or must leave the screen
				// when its time runs out.
				if (ad.getOut().equals("1")) flagRefresh = false;
				else flagRefresh = true;
				
				try {
					// Maps server names onto the names that onBackPress, isBanner and the dispatch
					// below use.
					if (formatoBanner.equalsIgnoreCase("curlbanner")) formatoBanner = "curl";
					if (formatoBanner.equalsIgnoreCase("overlaybanner")) formatoBanner = "overlay";
					if (formatoBanner.equalsIgnoreCase("imagen")) formatoBanner = "Image";
					if (formatoBanner.equalsIgnoreCase("Image") && tipoAnuncios == BANNER) formatoBanner = "banner";
					if (isOAST()) {
						try {
							int tipoAnimacion = Integer.parseInt(ad.getIn());
							if (tipoAnimacion == 2) ad.setIn("10");
							else if (tipoAnimacion == 3) ad.setIn("2");
							else if (tipoAnimacion == 4) ad.setIn("5");
						} catch (NumberFormatException e) {}
					}
					// Runs before building so at most one view per field stays alive. It also
					// cancels hilo, which at this point is this task.
					limpio();
					if (formatoBanner.equals("banner")) crearBanner(Banner.BANNER);
					else if (formatoBanner.equals("mbanner")) crearBanner(Banner.MBANNER);
					else if (formatoBanner.equals("ebanner")) crearEBanner();
					else if (formatoBanner.equals("vebanner")) crearVEBanner();
					else if (formatoBanner.equals("e5banner")) crearE5Banner();
					else if (formatoBanner.equals("celtrabanner")) crearCeltraBanner();
					else if (formatoBanner.equals("curl")) crearCurlBanner();	
					else if (formatoBanner.equalsIgnoreCase("image"))  {crearInterstitialBanner(InterstitialBanner.IMAGE); interstitialMostrado = true;}
					else if (formatoBanner.equalsIgnoreCase("video")) {crearInterstitialBanner(InterstitialBanner.VIDEO); interstitialMostrado = true;}
					else if (formatoBanner.equalsIgnoreCase("Vast")) {crearVastVideo(); interstitialMostrado = true;}
					else if (formatoBanner.equalsIgnoreCase("overlay")) {crearOverlayBanner(); interstitialMostrado = true;}
					else if (formatoBanner.equalsIgnoreCase("ormmabanner")) crearOrmmaBanner();
					else if (formatoBanner.equalsIgnoreCase("ormmainterstitial")) {crearOrmmaBanner(); interstitialMostrado = true;}

					else fallo();
				} catch (Exception e) {fallo();}										
				
			}

		}

		/**
		 * Each crear method builds a view on rl, sets it up from the ad and the outer settings,
		 * and calls actualizarBanner only after every setter. Every view gets MBL as its listener,
		 * so its events come back to this class.
		 */
		private void crearBanner(int tipoBanner) throws Exception {
			banner = new Banner(ctxpadre, mHandler, rl);
			banner.setTipoBanner(tipoBanner);
			banner.setStringRecursos(cerrarImg, flechaImg, videoXImg, corporativeImg);
			banner.setPosicion(posVertical, posHorizontal);
			banner.setBannerNotificationListener(MBL);					
			banner.setIn(ad.getIn()); 
			banner.setTiempoRefresco(tiempoRefresh);
			banner.setTimeToOutBanner(timeToOut);
			banner.setImagen(ad.getImage());
			banner.setAudio(ad.getAudio());
			banner.setInAppAd(inAppAd);
			banner.setTipoLanding(tipoLanding);
			banner.enableBrivoraInfo(true);
			
			banner.setPixel(ad.getPixel());
			banner.setDireccionFinal(ad.getClickFinal());
			banner.setDireccionBrivora(ad.getClickBrivora());
			
			banner.actualizarBanner();
		}

		/**
		 * Like crearBanner, with a resource URL added, and it may open expanded.
		 */
		private void crearEBanner() throws Exception {
			ebanner = new EBanner(ctxpadre, mHandler, rl);
			ebanner.setStringRecursos(cerrarImg, flechaImg, videoXImg, corporativeImg);
			ebanner.setPosicion(posVertical, posHorizontal);
			ebanner.setBannerNotificationListener(MBL);					
			ebanner.setIn(ad.getIn()); 
			ebanner.setTiempoRefresco(tiempoRefresh);
			ebanner.setTimeToOutBanner(timeToOut);
			ebanner.setResource(ad.getResource());
			ebanner.setImagen(ad.getImage());
			ebanner.setAudio(ad.getAudio());
			ebanner.setInAppAd(inAppAd);
			ebanner.setTipoLanding(tipoLanding);
			ebanner.enableBrivoraInfo(true);
			
			ebanner.setPixel(ad.getPixel());
			ebanner.setDireccionFinal(ad.getClickFinal());
			ebanner.setDireccionBrivora(ad.getClickBrivora());
			
			// Expands only when the ad asks for it and no EBanner has opened expanded before on
			// this instance. crearVEBanner and crearE5Banner repeat this with their own flags.
			if (expandBanner() && expandEBanner) {
				expandEBanner = false;
				ebanner.setComenzarExpandido(true);
			} else ebanner.setComenzarExpandido(false);
			
			ebanner.actualizarBanner();
		}
		
		private void crearVEBanner() throws Exception {
			vebanner = new VEBanner(ctxpadre, mHandler, rl);
			vebanner.setStringRecursos(cerrarImg, flechaImg, videoXImg, corporativeImg);
			vebanner.setPosicion(posVertical, posHorizontal);
			vebanner.setBannerNotificationListener(MBL);					
			vebanner.setIn(ad.getIn()); 
			vebanner.setTiempoRefresco(tiempoRefresh);
			vebanner.setTimeToOutBanner(timeToOut);
			vebanner.setResource(ad.getResource());
			vebanner.setImagen(ad.getImage());
			vebanner.setAudio(ad.getAudio());
			vebanner.setInAppAd(inAppAd);
			vebanner.setTipoLanding(tipoLanding);
			vebanner.enableBrivoraInfo(true);
			
			vebanner.setPixel(ad.getPixel());
			vebanner.setDireccionFinal(ad.getClickFinal());
			vebanner.setDireccionBrivora(ad.getClickBrivora());
			
			if (expandBanner() && expandVEBanner) {
				expandVEBanner = false;
				vebanner.setComenzarExpandido(true);
			} else vebanner.setComenzarExpandido(false);
			
			vebanner.actualizarBanner();
		}
		
		/**
		 * Sets no audio, pixel or landing type. The final address is taken from the image field.
		 */
		private void crearE5Banner() throws Exception {
			e5banner = new E5Banner(ctxpadre, mHandler, rl);
			e5banner.setStringRecursos(cerrarImg, flechaImg, videoXImg, corporativeImg);
			e5banner.setBannerNotificationListener(MBL);					
			e5banner.setIn(ad.getIn()); 
			e5banner.setTiempoRefresco(tiempoRefresh);
			e5banner.setTimeToOutBanner(timeToOut);
			e5banner.setImagen(ad.getImage());
			e5banner.enableBrivoraInfo(true);
			e5banner.setPosicion(posVertical, posHorizontal);
			e5banner.setInAppAd(inAppAd);
			
			e5banner.setDireccionFinal(ad.getImage());
			e5banner.setDireccionBrivora(ad.getClickBrivora());
			if (expandBanner() && expandE5Banner) {
				expandE5Banner = false;
				e5banner.setComenzarExpandido(true);
			} else e5banner.setComenzarExpandido(false);
			
			e5banner.actualizarBanner();
		}
		
		/**
		 * Never opens expanded. As in crearE5Banner, the final address comes from the image field.
		 */
		private void crearCeltraBanner() throws Exception {
			celtrabanner = new CeltraBanner(ctxpadre, mHandler, rl);
			celtrabanner.setStringRecursos(cerrarImg, flechaImg, videoXImg, corporativeImg);
			celtrabanner.setPosicion(posVertical, posHorizontal);
			celtrabanner.setBannerNotificationListener(MBL);					
			celtrabanner.setIn(ad.getIn()); 
			celtrabanner.setTiempoRefresco(tiempoRefresh);
			celtrabanner.setTimeToOutBanner(timeToOut);
			celtrabanner.setResource(ad.getResource());
			celtrabanner.setAudio(ad.getAudio());
			celtrabanner.setImagen(ad.getImage());
			celtrabanner.setInAppAd(inAppAd);
			
			celtrabanner.enableBrivoraInfo(true);
			
			celtrabanner.setPixel(ad.getPixel());
			celtrabanner.setDireccionFinal(ad.getImage());
			celtrabanner.setDireccionBrivora(ad.getClickBrivora());

			celtrabanner.setComenzarExpandido(false);
			
			celtrabanner.actualizarBanner();
		}

		/**
		 * Uses layID rather than a position. The curl corner follows the in-field: "0" gives 0,
		 * and anything else gives 1.
		 */
		private void crearCurlBanner() throws Exception {
			curlbanner = new CurlBanner(ctxpadre, mHandler, rl);
			curlbanner.enableBrivoraInfo(true);
			curlbanner.setStringRecursos(cerrarImg, flechaImg, videoXImg, corporativeImg);
			curlbanner.setBannerNotificationListener(MBL);
			curlbanner.setLayoutID(layID);
			curlbanner.setTiempoRefresco(tiempoRefresh);
			// An empty image field falls back to the click-final address as the resource.
			if (!ad.getImage().equals("")) curlbanner.setResource(ad.getImage());
			else curlbanner.setResource(ad.getClickFinal());
			curlbanner.setPosicion(0, 0);
			if (ad.getIn().equals("0")) curlbanner.setPosicionCurl(0);
			else curlbanner.setPosicionCurl(1);
			
			curlbanner.setPixel(ad.getPixel());
			curlbanner.setDireccionFinal(ad.getClickFinal());
			curlbanner.setDireccionBrivora(ad.getClickBrivora());
			
			curlbanner.actualizarBanner();		
		}

		/**
		 * Its close time is tiempoCierreIntersticial, not timeToOut, and no position is set.
		 */
		private void crearInterstitialBanner(int tipoBanner) throws Exception {
			intersticialbanner = new InterstitialBanner(ctxpadre, mHandler, rl);
			intersticialbanner.setTipoBanner(tipoBanner);
			intersticialbanner.setStringRecursos(cerrarImg, flechaImg, videoXImg, corporativeImg);
			intersticialbanner.setBannerNotificationListener(MBL);
			intersticialbanner.setIn(ad.getIn()); 
			intersticialbanner.setImagen(ad.getImage());
			intersticialbanner.setAudio(ad.getAudio());
			intersticialbanner.setInAppAd(inAppAd);
			intersticialbanner.setTimeToOutBanner(tiempoCierreIntersticial);
			intersticialbanner.setTipoLanding(tipoLanding);
			intersticialbanner.enableBrivoraInfo(true);
			
			intersticialbanner.setPixel(ad.getPixel());
			intersticialbanner.setDireccionFinal(ad.getClickFinal());
			intersticialbanner.setDireccionBrivora(ad.getClickBrivora());

			intersticialbanner.actualizarBanner();		
		}
		
		/**
		 * Parsing VAST needs network access, so it runs in its own task and continues in that
		 * task's onPostExecute on the main thread.
		 */
		private void crearVastVideo() {
			BackProcess2 hilo2 = new BackProcess2();
			hilo2.execute();
		}

		/**
		 * Replaces ad with the parsed AdInfoVast and copies tracking URLs into the quartile
		 * fields. Any exception, such as an empty media file list, marks the task failed.
		 */
		private class BackProcess2 extends AsyncTask<Void, Void, Void> {
			private boolean error = false;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The ad's resource field is the address of the VAST document.
					RssParserVast parser = new RssParserVast(ad.getResource());
					AdInfoVast adVast = parser.parse();
					ad = adVast;	
					// tipoTrackingEvents and trackingEvents are parallel lists: an event's name
					// and URL share an index. For example, names ["start","midpoint"] with URLs
					// [a,b] set Q0 to a and Q2 to b, and leave Q1 unset.
					int index = adVast.tipoTrackingEvents.indexOf("start");
					if (index >= 0 && index < adVast.trackingEvents.size()) ad.setQ0(adVast.trackingEvents.get(index));
					
					index = adVast.tipoTrackingEvents.indexOf("firstQuartile");
					if (index >= 0 && index < adVast.trackingEvents.size()) ad.setQ1(adVast.trackingEvents.get(index));
					
					index = adVast.tipoTrackingEvents.indexOf("midpoint");
					if (index >= 0 && index < adVast.trackingEvents.size()) ad.setQ2(adVast.trackingEvents.get(index));
					
					index = adVast.tipoTrackingEvents.indexOf("thirdQuartile");
					if (index >= 0 && index < adVast.trackingEvents.size()) ad.setQ3(adVast.trackingEvents.get(index));
					
					index = adVast.tipoTrackingEvents.indexOf("complete");
					if (index >= 0 && index < adVast.trackingEvents.size()) ad.setQ4(adVast.trackingEvents.get(index));
					
					index = adVast.tipoTrackingEvents.indexOf("pause");
					if (index >= 0 && index < adVast.trackingEvents.size()) ad.setClickPause(adVast.trackingEvents.get(index));
					
					// Only the first media file and the first click-through are used. An empty
					// list throws and ends in fallo.
					ad.setImage(adVast.mediaFiles.get(0));
					ad.setClickFinal(adVast.clickThroughs.get(0));
				}catch (Exception e){
					error = true;
				}
				return null;
			}
		    /**
		     * Relabelling the format as "video" lets onBackPress find intersticialbanner.
		     */
		    protected void onPostExecute(Void c) {
		    	if (error) {fallo(); return;}
		    	formatoBanner = "video";
		    	try{
		    		crearInterstitialBanner(InterstitialBanner.VIDEO);
		    	}catch(Exception e) {fallo();}
		    }			
		}

		/**
		 * An in-field of "3" selects animation 0, "2" selects 2, and anything else selects 1 with
		 * four collision images. The exit time is read in seconds from the tiempo field.
		 */
		private void crearOverlayBanner() throws Exception {
			overlaybanner = new OverlayBanner(ctxpadre, mHandler, rl);
			overlaybanner.setStringRecursos(cerrarImg, flechaImg, videoXImg, corporativeImg);
			overlaybanner.setBannerNotificationListener(MBL);
			overlaybanner.setInAppAd(inAppAd);
			overlaybanner.setTipoLanding(tipoLanding);
			overlaybanner.enableBrivoraInfo(true);

			overlaybanner.setImagen(ad.getImage());
			if (ad.getIn().equals("3")) overlaybanner.setAnimacion(0);
			else if (ad.getIn().equals("2")) overlaybanner.setAnimacion(2);
			else {
				overlaybanner.setAnimacion(1);
				
				// Missing left, right and down images are filled from the up image, but only when
				// the up image itself is present.
				if (!ad.getImageUp().equals("")) {
					if (ad.getImageLeft().equals("")) ad.setImageLeft(ad.getImageUp());
					if (ad.getImageRight().equals("")) ad.setImageRight(ad.getImageUp());
					if (ad.getImageDown().equals("")) ad.setImageDown(ad.getImageUp());
				}				
				overlaybanner.setImagenesColision(ad.getImageUp(), ad.getImageDown(), ad.getImageLeft(), ad.getImageRight());
			}
			// Defaults to 15 s when the field is not a number. A value of 0 or below leaves the
			// view's own exit time. For example, "abc" gives 15000 ms, and "0" sets nothing.
			int tiempoSalida = 15;
			try{
				tiempoSalida = Integer.parseInt(ad.getTiempo());
			}catch(Exception e) {}
			if (tiempoSalida > 0) overlaybanner.setTiempoSalida(tiempoSalida * 1000);
			
			overlaybanner.setPixel(ad.getPixel());
			overlaybanner.setDireccionFinal(ad.getClickFinal());
			overlaybanner.setDireccionBrivora(ad.getClickBrivora());
			overlaybanner.actualizarBanner();
		}
		
		/**
		 * The interstitial flag and close time follow the format. "ormmainterstitial" uses
		 * tiempoCierreIntersticial and banners use timeToOut. The tag comes from getAdTag.
		 */
		private void crearOrmmaBanner() throws Exception {
			ormmabanner = new ORMMABanner(ctxpadre, mHandler, rl);
			ormmabanner.setStringRecursos(cerrarImg, flechaImg, videoXImg, corporativeImg);
			ormmabanner.setPosicion(posVertical, posHorizontal);
			ormmabanner.setBannerNotificationListener(MBL);
			ormmabanner.setIsInterstitial(formatoBanner.equalsIgnoreCase("ormmainterstitial"));
			ormmabanner.setIn(ad.getIn()); 
			ormmabanner.setTiempoRefresco(tiempoRefresh);
			
			if (formatoBanner.equalsIgnoreCase("ormmainterstitial")) ormmabanner.setTimeToOutBanner(tiempoCierreIntersticial);
			else ormmabanner.setTimeToOutBanner(timeToOut);
				
			ormmabanner.setImagen(ad.getImage());
			ormmabanner.setAudio(ad.getAudio());
			// These are the task's copies taken when the request started, not later values from
			// setLocation.
			ormmabanner.setLongitud(longitud);
			ormmabanner.setLatitud(lat);
			ormmabanner.setInAppAd(inAppAd);
			ormmabanner.setTipoLanding(tipoLanding);

			ormmabanner.setTag(getAdTag());
			ormmabanner.enableBrivoraInfo(true);
			
			ormmabanner.setPixel(ad.getPixel());
			ormmabanner.setDireccionFinal(ad.getClickFinal());
			ormmabanner.setDireccionBrivora(ad.getClickBrivora());
			
			ormmabanner.actualizarBanner();
		}
		
		/**
		 * Does nothing when the ad forbids refresh. Otherwise it clears the views and resets
		 * errors, but requests again only for banner formats.
		 */
		private void recarga() {
			if (flagRefresh) {
				limpio(true);
				currentError = 0;
				if (isBanner()) requestAd();
			}
		}
		
		/**
		 * ALL mode retries straight away as BANNER without counting the failure. Other modes clear
		 * the views and count it. With numeroIntentos at 0, the first failure reports
		 * didFailToReceiveAd: currentError 1 > 0.
		 */
		private void fallo() {
			if (tipoAnuncios == ALL) {hilo.limpio(true);currentError=0;tipoAnuncios = BANNER;requestAd();}
			else {
				limpio(true);
				currentError++;
				if (currentError > numeroIntentos) adListener.didFailToReceiveAd();
				else requestAd();
			}
		}

		/**
		 * Sends a GET to a tracking URL on a separate task, and only the connection matters. The
		 * body is opened but never read, and every error is ignored. This local BackProcess2 hides
		 * the member class of the same name inside this method.
		 */
		private void ping(String surl) {
			class BackProcess2 extends AsyncTask<String, Void, Void>{
				String SURL;
				BackProcess2(String url) {
					super();
					this.SURL = url;
				}

				@Override
				protected Void doInBackground(String... params) {			
					// A null or empty URL sends nothing.
					if (SURL != null && !SURL.equals("")) {
						URL url;
						HttpURLConnection connectionrm = null;
						boolean streamFlag = false;
						InputStream inBrm = null;
						try {
							url = new URL(SURL);
							connectionrm = (HttpURLConnection) url.openConnection();
							connectionrm.setRequestMethod("GET");
							connectionrm.setConnectTimeout(10000);
							connectionrm.connect();
							inBrm = connectionrm.getInputStream();
							streamFlag = true;
						}catch (Exception exc) {} finally {
							// streamFlag is set only after getInputStream succeeds, so a failed
							// connect never closes a null stream. The connection is released
							// either way.
							if (streamFlag) {try {inBrm.close();} catch (IOException e) {}}
							if (connectionrm != null) connectionrm.disconnect();
						}  
					}
					return null;

				}
			}
			BackProcess2 hilo2 = new BackProcess2(surl);
			hilo2.execute();
		}

		/**
		 * Clears isAdLoaded too, so a pending showAd cannot show an ad that was just cleared.
		 */
		protected void limpio(boolean reinicio) {
			isAdLoaded = false;
			limpio();
		}
		
		/**
		 * Cancels the current task and asks every view built so far to clean up. Views never
		 * created are null, and the NullPointerException is caught. Other exceptions from a view's
		 * limpio reach the caller.
		 */
		protected void limpio() {
			try {
				hilo.cancel(true);
			}catch (Exception e) {}
			try{
				banner.limpio();		
			}catch(NullPointerException e){}
			try{
				ebanner.limpio();	
			}catch(NullPointerException e){}
			try{
				vebanner.limpio();	
			}catch(NullPointerException e){}
			try{
				e5banner.limpio();	
			}catch(NullPointerException e){}
			try{
				celtrabanner.limpio();	
			}catch(NullPointerException e){}
			try{
				curlbanner.limpio();	
			}catch(NullPointerException e){}
			try{
				intersticialbanner.limpio();
			}catch(NullPointerException e){}
			try {
					overlaybanner.limpio();	
			} catch(NullPointerException e) {}
			try{
				ormmabanner.limpio();
			}catch(NullPointerException e){}
		}
	}
}
