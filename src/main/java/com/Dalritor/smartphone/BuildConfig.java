package com.Dalritor.smartphone;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
