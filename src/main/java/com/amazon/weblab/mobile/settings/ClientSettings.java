package com.amazon.weblab.mobile.settings;

/**
 * Settings describing the client application, such as its name, version and operating system.
 */
public interface ClientSettings {

}
