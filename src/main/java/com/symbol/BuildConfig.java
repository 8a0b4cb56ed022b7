package com.symbol;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
