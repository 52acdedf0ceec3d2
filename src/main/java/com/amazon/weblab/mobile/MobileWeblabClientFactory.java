package com.amazon.weblab.mobile;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the weblab clients created in this process, by client identifier. Callers hold the
 * class lock while they check and register.
 */
public class MobileWeblabClientFactory {
    public static final Map<String, WeakReference<WeblabClient>> a = new HashMap<>();
}
