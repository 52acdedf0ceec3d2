/*
 * Declares an empty final class with no constants or members.
 */
package com.amazon.identity.auth.device.utils;

public final class LWAConstants {}
