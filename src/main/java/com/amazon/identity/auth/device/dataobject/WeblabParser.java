package com.amazon.identity.auth.device.dataobject;

import com.amazon.weblab.mobile.service.ServiceTreatment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses weblabs from JSON similar to this:
 * 
 * <pre>
 * {
 *   "Assignments" : {
 *     "WeblabName" : {
 *       "MayTrigger" : false,
 *       "Treatment" : "C",
 *       "AllocationVersion" : "1234"
 *     }
 *   },
 *   "InvalidWeblabs" : {
 *     "InvalidWeblabName1" : "reason"
 *   }
 * }
 * </pre>
 */
public final class WeblabParser
{
   /**
    * Returns a map from weblab name to Treatment. Both top-level sections are required, and any
    * JSON problem surfaces as an IOException.
    */
   public static Map parseWeblabs(String json) throws IOException
   {
      try
      {
         Map<String, ServiceTreatment> weblabs = new HashMap<String, ServiceTreatment>();
         
         JSONObject jsonObj = new JSONObject(json);
         JSONObject invalidWeblabs = jsonObj.getJSONObject("InvalidWeblabs");
         
         // populate weblabs map with invalid weblabs 
         for (Iterator i = invalidWeblabs.keys(); i.hasNext();)
         {
            String name = (String)i.next();
            String reason = invalidWeblabs.getString(name);
            
            // Invalid weblabs get no treatment or allocation version and never trigger.
            weblabs.put(name, new ServiceTreatment(name, null, null, false));
            
            String errorMessage = "[ERROR] Invalid weblab detected: " + name + " - " + reason;
         }
         
         // populate weblabs map with weblabs
         JSONObject assignments = jsonObj.getJSONObject("Assignments"); 
         // Assignments are read after invalid weblabs, so a name present in both keeps its
         // assignment.
         for (Iterator i = assignments.keys(); i.hasNext();)
         {
            final String name = (String)i.next();
            final JSONObject treatmentJson = assignments.getJSONObject(name);
            
            String allocationVersion = null;
            String treatment = null;
            
            // Extract allocation version from weblab json
            if (treatmentJson.has("AllocationVersion") && !treatmentJson.isNull("AllocationVersion"))
            {
               // Convert allocationVersion (either String or number) to String
               allocationVersion = treatmentJson.get("AllocationVersion").toString();
            }
            // Extract treatment from weblab json
            if (treatmentJson.has("Treatment") && !treatmentJson.isNull("Treatment"))
            {
               // Convert treatment (either String or number) to String
               treatment = treatmentJson.get("Treatment").toString();
            }
            // Unlike the other fields, MayTrigger is mandatory, and a missing value fails the
            // whole parse.
            boolean mayTrigger = treatmentJson.getBoolean("MayTrigger");
            
            weblabs.put(name, new ServiceTreatment(name, treatment, allocationVersion, mayTrigger));
         }
         
         return weblabs;
      }
      catch (JSONException e)
      {
         // The JSONException is kept as the cause.
         throw new IOException("Error parsing JSON.", e);
      }
   }
}
