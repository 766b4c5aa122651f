package com.qualelio.molevillage;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
