package com.dravero.android.sc_K35YW;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
