/*
 * Gathers what identifies a client and session for a weblab service call and writes it onto a
 * Uri.Builder as query parameters. The constructor validates and copies the values out of the
 * settings, session key and directed id. RequestExecutor.execute calls addQueryParameters before
 * it builds the URL, and that method also adds the host app's package name and label. Subclasses
 * such as TriggerRequest override getHeaders and getBody and extend the query.
 */
package com.amazon.weblab.mobile.service;

import android.content.Context;
import android.net.Uri;

import com.amazon.weblab.mobile.metrics.ApplicationContextHolder;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.OptionalString;
import com.amazon.weblab.mobile.model.SessionKey;
import com.amazon.weblab.mobile.settings.ClientSettings;
import com.amazon.weblab.mobile.settings.ClientSettingsImpl;

import java.util.Map;

public class RequestParams
{
 public String sessionId;
 public String marketplaceId;
 public String directedId;
 public String appName;
 public String appVersion;
 public String os;
 public String osVersion;
 public Map<String, String> extraParams;
 public Environment stage;

 /**
  * Settings must be a ClientSettingsImpl, or the cast throws ClassCastException. directedId must
  * be non-null because getValue is called on it, but the value it holds may be null or empty, and
  * is then left out of the query.
  */
 public RequestParams(ClientSettings attr, SessionKey info,
                      OptionalString directedId) {
  if (info == null) {
   throw new IllegalArgumentException("info can't be null.");
  }
  if (attr == null) {
   throw new IllegalArgumentException("attributes can't be null.");
  }
  ClientSettingsImpl attributes =
          (ClientSettingsImpl) attr;

  if ((attributes.getAppName() == null) || attributes.getAppName().isEmpty()) {
   throw new IllegalArgumentException("App name can't be null or empty.");
  }
  if ((attributes.getAppVersion() == null) || attributes.getAppVersion().isEmpty()) {
   throw new IllegalArgumentException("App version can't be null or empty.");
  }
  // The OS name is only null-checked, since it is stored through toString rather than as a string.
  if (attributes.getOsName() == null) {
   throw new IllegalArgumentException("OS can't be null.");
  }
  if ((attributes.getOsVersion() == null) || attributes.getOsVersion().isEmpty()) {
   throw new IllegalArgumentException("OS version can't be null or empty.");
  }
  if (attributes.getOverrides() == null) {
   throw new IllegalArgumentException("client attributes can't be null");
  }

  this.sessionId = info.getSession();
  this.marketplaceId = info.getMarketplace();
  this.directedId = directedId.getValue();
  this.appName = attributes.getAppName();
  this.appVersion = attributes.getAppVersion();
  this.os = attributes.getOsName().toString();
  this.osVersion = attributes.getOsVersion();
  this.extraParams = attributes.getOverrides();
  this.stage = attributes.getEnvironment();
 }

 public Map<String, String> getHeaders() {
  throw null;
 }

 /**
  * Built-in keys go first in a fixed order, then overrides, then stage. The two context lookups
  * are guarded separately, so a failure reading the label cannot drop app-id.
  */
 public void addQueryParameters(Uri.Builder builder) {
  builder.appendQueryParameter("session-id", sessionId);
  builder.appendQueryParameter("marketplace-id", marketplaceId);
  if ((directedId != null) && (!directedId.isEmpty()))
   builder.appendQueryParameter("directed-id", directedId);
  builder.appendQueryParameter("app-version", appVersion);
  builder.appendQueryParameter("os", os);
  builder.appendQueryParameter("os-version", osVersion);

  // Identify the host app by its package name
  String appId;
  try {
   appId = ApplicationContextHolder.getContext().getPackageName();
   // A 60-character package name becomes its first 50 characters plus "...", 53 in all.
   if (appId.length() > 50) {
    appId = appId.substring(0,50) + "...";
   }
  }
  catch (Exception ex) {
   appId = "ANDROID_FAILED_PACKAGE_NAME";
  }
  builder.appendQueryParameter("app-id", appId);
  builder.appendQueryParameter("library-id", "1");

  String hostApp = null;
  try {
   Context context = ApplicationContextHolder.getContext();
   hostApp = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
   // An empty label counts as absent, so no host-app parameter is sent.
   if (!hostApp.equals("")) {
    if (hostApp.length() > 50) {
     hostApp = hostApp.substring(0,50) + "...";
    }
   } else {
    hostApp = null;
   }
  }
  catch (Exception ex) {
   hostApp = null;
  }
  if (hostApp != null) {
   builder.appendQueryParameter("host-app", hostApp);
  }

  // appendQueryParameter never replaces, so an override with a built-in key such as os adds a
  // second os parameter.
  for (Map.Entry<String, String> override : extraParams.entrySet()) {
   builder.appendQueryParameter(override.getKey(), override.getValue());
  }
  if (stage != null) {
   // Production, like a null stage, adds no stage parameter.
   if (stage != Environment.PROD) {
    builder.appendQueryParameter("stage", stage.label);
   }
  }
 }

 public String getBody() throws MobileWeblabException {
  throw null;
 }

}
