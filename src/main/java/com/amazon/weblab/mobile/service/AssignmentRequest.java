/*
 * Carries a request for the assignments of several weblabs at once. It adds to RequestParams an
 * assignments/v2 path segment, JSON headers and a JSON body of weblab names.
 */
package com.amazon.weblab.mobile.service;

import android.net.Uri;

import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.OptionalString;
import com.amazon.weblab.mobile.model.SessionKey;
import com.amazon.weblab.mobile.settings.ClientSettings;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentRequest extends RequestParams {
    public Collection<String> weblabs;

    public AssignmentRequest(ClientSettings settings, SessionKey session, OptionalString directedId, Collection<String> weblabs)
    {
    	super(settings, session, directedId);
    	// An empty collection is rejected after the parent constructor has already run.
    	if (weblabs.isEmpty()){
            throw new IllegalArgumentException("Weblabs can't be null or empty.");
        }
    	this.weblabs = weblabs;
    }

    @Override
    public void addQueryParameters(Uri.Builder builder)
    {    	
        // The parent's parts go first, so this segment comes after them. appendEncodedPath adds it
        // without encoding it again.
        super.addQueryParameters(builder);
        builder.appendEncodedPath("assignments/v2");
    }
    
	@Override
	public Map<String, String> getHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("accept", "application/json");
		// The client id header takes appName from RequestParams.
		headers.put("x-client-id", this.appName);
		headers.put("content-type", "application/json");
		return headers;
	}
	
	@Override
	public String getBody() throws MobileWeblabException
	{
		try {
			// Weblabs [a, b] gives {"Weblabs":["a","b"]}.
			JSONArray array = new JSONArray(weblabs);
			JSONObject object = new JSONObject();
			object.put("Weblabs", array);
			return object.toString();
		} catch (JSONException e) {
			throw new MobileWeblabException("Cannot generate JSON object.", e);
		}
	}
        
}
