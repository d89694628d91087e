package com.evnodex.wrc;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
