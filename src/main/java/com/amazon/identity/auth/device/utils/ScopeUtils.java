/*
 * Declares an empty class that has no fields or methods.
 */
package com.amazon.identity.auth.device.utils;

public class ScopeUtils {}
