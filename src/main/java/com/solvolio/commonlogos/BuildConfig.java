package com.solvolio.commonlogos;

public final class BuildConfig {
}
