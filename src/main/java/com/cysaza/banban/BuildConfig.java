package com.cysaza.banban;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
