/*
 * Runs the SDK's own experiment against the local assignment service, which is told to allocate T1
 * at version 42 and is reached through the EU primary URL. The test checks the treatment answered
 * before and after a client exists, how many triggers reach the service, the answer for an
 * unregistered name, and the order of the metric events written to the log.
 */
package com.amazon.identity.auth.device.weblab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amazon.weblab.mobile.service.EndpointResolver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.AndroidHttp;
import standin.AssignmentService;

/** The SDK's own experiment, against the stand-in assignment service. */
@RunWith(RobolectricTestRunner.class)
public class WeblabTest {
    @Test
    public void sdkExperimentAnswersTheServedTreatmentRecordsTheTriggerAndLogsMetrics() throws Exception {
        AndroidHttp.install();
        AssignmentService service = new AssignmentService(600);
        service.allocate("LWA_LITE_SSO_LAUNCH_601802", "T1", "42", true);
        EndpointResolver.RegionEndpoints.EU.primaryUrl = service.url();
        Context context = RuntimeEnvironment.getApplication();
        Weblab weblab = Weblab.LWA_LITE_SSO_LAUNCH_601802;
        try {
            // No context has been passed yet, so no client exists and the call answers the default
            // C_Default.
            assertEquals(Weblab.Treatment.C_Default, weblab.getTreatmentAndRecordTrigger());
            assertEquals(Weblab.Treatment.T1, weblab.getTreatmentAndRecordTrigger(context, "amzn1.client.0a1b"));
            assertEquals(Weblab.Treatment.T1, weblab.getTreatmentAndRecordTrigger(context, "amzn1.client.0a1b"));
            // Both calls answered T1, but only one trigger reached the service; the first call's
            // trigger is logged as OVERRIDDEN in the events below.
            assertEquals("[LWA_LITE_SSO_LAUNCH_601802=T1]", service.triggers.toString());
            // A name that is not a registered weblab answers "C" and logs WeblabConversionError
            // rather than throwing.
            assertEquals("C", LWAWeblabClientImpl.instance.getTreatmentAndRecordTrigger("NOT_A_WEBLAB"));
            assertTrue(LWAWeblabClientImpl.supportWeblab());
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            service.stop();
        }
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KuberMetricEvents")) {
            // The logger writes "name version client=id operation: event"; cutting at the first ":
            // " keeps only the event and any error suffix.
            events.add(item.msg.substring(item.msg.indexOf(": ") + 2));
        }
        assertEquals("[WeblabClientGenerated, LWAWeblabClientImpl.getInstanceDone, WeblabTriggerResult = OVERRIDDEN, "
                + "WeblabTreatmentResult = T1, WeblabTriggerResult = SUCCESSFUL, WeblabTreatmentResult = T1, "
                + "WeblabConversionError, WeblabSupport = true]", events.toString());
    }

    @Test
    public void sessionIdIsTheClientIdInBase36AsNineteenCharacters() {
        // "zz" in base 36 is 35*36+35 = 1295, zero-padded to 17 digits and grouped 3-7-7.
        assertEquals("000-0000000-0001295", LWAWeblabClientImpl.generateSessionId("zz"));
        // Case is ignored and '.', ',' and '-' are dropped, so this gives the same id as "zz".
        assertEquals("000-0000000-0001295", LWAWeblabClientImpl.generateSessionId("Z.,-z"));
        assertEquals(19, LWAWeblabClientImpl.generateSessionId("amzn1.application-oa2-client.0123456789abcdef").length());
        // An underscore is not dropped, so parsing the remainder as base 36 throws.
        assertThrows(NumberFormatException.class, () -> LWAWeblabClientImpl.generateSessionId("z_z"));
    }
}
