package com.amazon.identity.auth.device.workflow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.identity.auth.device.ActiveRequest;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.ResponseManager;
import com.amazon.identity.auth.device.ResponseUriHelper;

/*
 * Receives the response uri of a workflow, hands it on and then re-invokes the intent that
 * started the request.
 */
@SuppressLint("Registered")
public final class WorkflowActivity extends Activity {
    public final static String activityName = WorkflowActivity.class.getName();

    /**
     * Always finishes, whether or not the response was handled or the original intent was found.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Get the request id from the response uri that is passed into the WorkflowActivity.
            final String requestId = ResponseUriHelper.getRequestId(this.getIntent().getData());
            // Hand the response on.
            handleResponseUri(this.getIntent().getData(), this, requestId, activityName);

            // Re-invoke the original intent of the request, if it is available.
            final ActiveRequest activeRequest = ResponseUriHelper.getInstance(this).activeRequests.get(requestId);

            // Throwing skips the re-launch; the activity still finishes below.
            if (activeRequest == null) {
                throw new AuthError(
                        String.format("Could not find request id: %s in active requests", requestId),
                        AuthError.ERROR_TYPE.ERROR_UNKNOWN);
            }

            final Intent originalIntent = activeRequest.getOriginalRequest().getRequestContext()
                    .getInvokingIntent();

            if (originalIntent != null) {
                originalIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // With these flags, an existing instance of the invoking activity comes to the
                // front. Activities above it are cleared, and it receives the intent through
                // onNewIntent.
                this.startActivity(originalIntent);
            }
        } catch (final AuthError e) {
            // The response could not be handled; the activity is closed anyway.
        }
        finish();
    }

    /**
     * Hands the response uri to the response manager or to the response uri helper.
     */
    public static void handleResponseUri(final Uri response, final Activity host,
            final String requestId, final String activityName) {
        // A null uri does nothing. An AuthError from either handler is swallowed, so callers
        // cannot tell whether handling succeeded.
        try {
            if (response != null) {
                // Only uris matched here go to ResponseManager with the request id; all others go
                // to the helper.
                if (ResponseUriHelper.isResponseForRequest(response)) {
                    ResponseManager.getInstance().handleResponse(requestId, response);
                } else {
                    final ResponseUriHelper responseUriHelper =
                            ResponseUriHelper.getInstance(host.getApplicationContext());
                    responseUriHelper.handleResponse(response, host.getApplicationContext(), null);
                }
            }
        } catch (final AuthError e) {
            // An invalid response uri is ignored.
        }
    }

}
