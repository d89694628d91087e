package com.dalvoBex.template;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
