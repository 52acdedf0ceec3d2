/*
 * Holds the JSON key names and punctuation as UTF-8 bytes, encoded once when the class loads, for
 * byte-level scanning such as JsonValueParser's.
 */
package com.amazon.weblab.mobile.repository;

import java.nio.charset.Charset;

/**
 * Pre-encoded UTF-8 JSON keys and single-byte tokens used when scanning stored JSON data.
 */
public class LazyJSONKeys {

    public static final Charset utf8Charset = Charset.forName("UTF-8");

    /**
     * Each key includes its surrounding quotes so a search matches whole names: "treatment" cannot
     * match inside "treatment_assignments", where an underscore follows instead of a quote.
     */
    public static byte[] appVersionKey = "\"app_version\"".getBytes(utf8Charset);
    public static byte[] sessionIdKey = "\"session_id\"".getBytes(utf8Charset);
    public static byte[] marketplaceIdKey = "\"marketplace_id\"".getBytes(utf8Charset);
    public static byte[] treatmentAssignmentsKey = "\"treatment_assignments\"".getBytes(utf8Charset);
    public static byte[] weblabKey = "\"weblab\"".getBytes(utf8Charset);
    public static byte[] canTriggerKey = "\"can_trigger\"".getBytes(utf8Charset);
    public static byte[] dateModifiedKey = "\"date_modified\"".getBytes(utf8Charset);
    public static byte[] suggestedExpirationKey = "\"suggested_expiration\"".getBytes(utf8Charset);
    public static byte[] keepInCacheDateKey = "\"keep_in_cache_date_in_millis\"".getBytes(utf8Charset);
    public static byte[] treatmentKey = "\"treatment\"".getBytes(utf8Charset);
    public static byte[] isLockedKey = "\"is_locked\"".getBytes(utf8Charset);
    public static byte[] versionKey = "\"version\"".getBytes(utf8Charset);
    /**
     * Single-byte tokens keep only the first encoded byte; each of these characters is one byte in
     * UTF-8.
     */
    public static byte quoteByte = "\"".getBytes(utf8Charset)[0];
    public static byte openBracketByte = "[".getBytes(utf8Charset)[0];
    public static byte closeBracketByte = "]".getBytes(utf8Charset)[0];
    public static byte openBraceByte = "{".getBytes(utf8Charset)[0];
    public static byte closeBraceByte = "}".getBytes(utf8Charset)[0];
    /**
     * Only the first letter of true and false is kept, which is enough to tell the two literals
     * apart by their leading byte.
     */
    public static byte trueByte = "true".getBytes(utf8Charset)[0];
    public static byte falseByte = "false".getBytes(utf8Charset)[0];
    public static byte zeroDigitByte = "0".getBytes(utf8Charset)[0];
    public static byte nineDigitByte = "9".getBytes(utf8Charset)[0];
}
