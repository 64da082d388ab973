package coza.opencollab.mobility.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
