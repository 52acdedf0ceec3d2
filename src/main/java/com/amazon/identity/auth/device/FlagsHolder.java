/*
 * Keeps one FlagPair, created at class load, that the whole process shares.
 */
package com.amazon.identity.auth.device;

public final class FlagsHolder {
    public static final FlagPair pair = new FlagPair();
}
