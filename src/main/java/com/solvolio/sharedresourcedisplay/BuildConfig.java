package com.solvolio.sharedresourcedisplay;

public final class BuildConfig {
}
