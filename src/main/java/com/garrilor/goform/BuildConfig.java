package com.garrilor.goform;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
