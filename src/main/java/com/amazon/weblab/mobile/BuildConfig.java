package com.amazon.weblab.mobile;

public final class BuildConfig {
}
