package me.saket.fluidresize;

/**
 * Build constants of the vendored keyboard resize code (internal/Timber.kt reads DEBUG). This is
 * the release build, so its log lines are left out.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
