package com.dratanix;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
