package com.amazon.weblab.mobile.settings;

/**
 * Framework settings of the SDK, such as cache duration, cache size and environment.
 */
public interface ServiceSettings {

}
