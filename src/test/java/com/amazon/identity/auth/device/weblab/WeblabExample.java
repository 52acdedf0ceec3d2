package com.amazon.identity.auth.device.weblab;

import android.content.Context;

import com.amazon.weblab.mobile.WeblabClientImpl;
import com.amazon.weblab.mobile.WeblabManager;
import com.amazon.weblab.mobile.service.EndpointResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.AndroidHttp;
import standin.AssignmentService;

/**
 * From its start: the SDK asks for its own experiment through
 * Weblab.LWA_LITE_SSO_LAUNCH_601802.getTreatmentAndRecordTrigger(context, clientId), against the
 * stand-in assignment service (EU primary URL on localhost; the SDK's marketplace A21TJRUUN4KGV).
 */
@RunWith(RobolectricTestRunner.class)
public class WeblabExample {
    @Test
    public void run() throws Exception {
        AndroidHttp.install();
        AssignmentService service = new AssignmentService(600);
        service.allocate("LWA_LITE_SSO_LAUNCH_601802", "T1", "42", true);
        EndpointResolver.RegionEndpoints.EU.primaryUrl = service.url();
        System.out.println("stand-in assignment service at https://" + service.url() + ", allocating T1 (version 42)");
        Context context = RuntimeEnvironment.getApplication();
        Weblab weblab = Weblab.LWA_LITE_SSO_LAUNCH_601802;
        String clientId = "amzn1.application-oa2-client.0123456789abcdef";

        System.out.println("before any client exists: " + weblab.getTreatmentAndRecordTrigger());
        // The first call builds the client, whose construction queues the assignment update; the
        // trigger of the default queued behind it, and the treatment is looked up after that wait.
        System.out.println("first call:  " + weblab.getTreatmentAndRecordTrigger(context, clientId));
        WeblabClientImpl client = (WeblabClientImpl) ((WeblabManager) LWAWeblabClientImpl.instance.weblabClient).delegate;
        client.updateAsync().get();
        System.out.println("second call: " + weblab.getTreatmentAndRecordTrigger(context, clientId));
        client.executor.submit(() -> null).get(); // the triggers queued so far have been sent
        System.out.println("triggers seen by the stand-in: " + service.triggers);
        System.out.println("supportWeblab(): " + LWAWeblabClientImpl.supportWeblab());
        System.out.println("session id for client id " + clientId + ": " + LWAWeblabClientImpl.generateSessionId(clientId));
        System.out.println("metric events:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KuberMetricEvents")) {
            System.out.println("  " + item.msg);
        }
        service.stop();
    }
}
