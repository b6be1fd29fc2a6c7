// Stand-in for the MdotM SDK (not served by any registry): only the members the app calls.
package com.mdotm.android.utils;

public enum MdotMAdSize { BANNER_468_60, BANNER_480_320 }
