/*
 * Describes a trigger call to the weblab service. It reuses the base query parameters and adds the
 * triggers/v2 path. It sends JSON headers with the app name as client id and serializes the
 * treatments into a body of the form {"Triggers":[{"Weblab","Treatment","AllocationVersion"},
 * ...]}. RequestExecutor.execute reads the query, headers and body from one instance in that
 * order.
 */
package com.amazon.weblab.mobile.service;

import android.net.Uri;

import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.OptionalString;
import com.amazon.weblab.mobile.model.SessionKey;
import com.amazon.weblab.mobile.model.Treatment;
import com.amazon.weblab.mobile.settings.ClientSettings;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TriggerRequest extends RequestParams {
 public Collection<Treatment> triggers;

 /**
  * The base constructor validates the settings first. Then triggers must be non-null and
  * non-empty, so every request carries at least one trigger object.
  */
 public TriggerRequest(ClientSettings attr, SessionKey sessionInfo,
                       OptionalString directedId,
                       Collection<Treatment> triggers) {
  super(attr, sessionInfo, directedId);
  if (triggers == null) {
   throw new IllegalArgumentException("triggers can't null.");
  }
  if (triggers.isEmpty()) {
   throw new IllegalArgumentException("triggers can't be empty.");
  }
  this.triggers = triggers;
 }

 @Override
 public void addQueryParameters(Uri.Builder builder) {
  super.addQueryParameters(builder);
  builder.appendEncodedPath("triggers/v2");
 }

 @Override
 public Map<String, String> getHeaders() {
  Map<String, String> headers = new HashMap<>();
  headers.put("accept", "application/json");
  headers.put("x-client-id", appName);
  headers.put("content-type", "application/json");
  return headers;
 }

 @Override
 public String getBody() throws MobileWeblabException {
  try {
   JSONArray jsonTriggers = new JSONArray();
   for (Treatment trigger : triggers) {
    JSONObject jsonTrigger = new JSONObject();
    jsonTrigger.put("Weblab", trigger.weblab);
    jsonTrigger.put("Treatment", trigger.getTreatment());
    jsonTrigger.put("AllocationVersion", trigger.getVersion());
    jsonTriggers.put(jsonTrigger);
   }
   JSONObject json = new JSONObject();
   json.put("Triggers", jsonTriggers);
   return json.toString();
  } catch (JSONException ex) {
   throw new MobileWeblabException("Cannot generate JSON object.", ex);
  }
 }
}
