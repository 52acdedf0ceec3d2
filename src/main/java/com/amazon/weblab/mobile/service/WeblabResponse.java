/*
 * Holds a parsed service reply: assignments keyed by weblab name and a cache TTL. The main
 * constructor needs a non-null payload and headers, a Content-Type whose first value starts with
 * application/json, and a max-age Cache-Control header, or it throws IOException.
 * WeblabParser.parseWeblabs parses the payload. The no-argument constructor serves a 204 reply:
 * its empty assignments and null TTL make callers fall back to their configured default.
 */
package com.amazon.weblab.mobile.service;

import com.amazon.identity.auth.device.dataobject.WeblabParser;
import com.amazon.weblab.mobile.settings.TimeSpan;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WeblabResponse {
 /**
  * TTL provided by server. Null if the result was created locally.
  */
 public final TimeSpan cacheTtl;
 public final Map<String, ServiceTreatment> assignments;

 public WeblabResponse(Map<String, List<String>> headers,
                       String payload,
                       String identifier) throws IOException {
  if (payload == null) {
   throw new IOException("Service payload should only be null if using createEmptyResponse");
  }
  if (headers == null) {
   throw new IOException("Headers should not be null");
  }
  List<String> contentType = headers.get("Content-Type");
  if ((contentType == null) || contentType.isEmpty()
          || (headers.get("Content-Type").get(0) == null)) {
   throw new IOException("Service doesn't return a content type.");
  }
  // Only the first value is checked, and by prefix, so "application/json; charset=utf-8" is
  // accepted.
  if (!headers.get("Content-Type").get(0).startsWith("application/json")) {
   throw new IOException(String.format(
           "Service returns type %s, expecting %s",
           headers.get("Content-Type").get(0),
           "application/json"));
  }
  cacheTtl = parseCacheControl(headers);
  assignments = WeblabParser.parseWeblabs(payload);
 }

 public WeblabResponse() {
  this.assignments = new HashMap<>();
  cacheTtl = null;
 }

 /**
  * The header must be exactly one key=value pair. "max-age=300" splits into ["max-age","300"] and
  * gives 300 seconds. "no-cache" splits into one element, and "max-age=300, private" fails
  * Long.parseLong, so both reach the IOException. A missing header throws too.
  */
 public final TimeSpan parseCacheControl(Map<String, List<String>> headers) throws IOException {
  List<String> cacheControl = headers.get("Cache-Control");
  if ((cacheControl != null) && !cacheControl.isEmpty()
          && (cacheControl.get(0) != null)) {
   String value = headers.get("Cache-Control").get(0);
   String[] keyValue = value.split("=");
   // We only support converting max-age values into TTLs.
   if ((keyValue.length == 2) && "max-age".equals(keyValue[0].trim())) {
    String duration = keyValue[1].trim();
    try {
     long seconds = Long.parseLong(duration);
     return new TimeSpan(seconds, TimeUnit.SECONDS);
    } catch (NumberFormatException exc) {
     // if the value is malformed we'll throw the IOException below
    }
   }
   throw new IOException(String.format(
           "Service returns cache control %s, expecting %s.",
           value, "max-age=<cache_control_value>"));
  }
  throw new IOException("Missing cache control key");
 }
}
