package com.amazon.identity.auth.device;

import android.content.Context;
import android.net.Uri;

import com.amazon.identity.auth.device.authorization.AuthorizationUriParser;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the requests waiting for a response URI, by request id, and hands a response URI to the
 * request it answers. A request stays registered after its response, so that WorkflowActivity can
 * start its invoking intent again.
 */
public final class ResponseUriHelper {
    public static ResponseUriHelper instance;
    public final Context context;
    public final Map<String, ActiveRequest> activeRequests = new ConcurrentHashMap<>();

    public ResponseUriHelper(final Context context) {
        this.context = context;
    }

    public static synchronized ResponseUriHelper getInstance(final Context context) {
        if (instance == null) {
            instance = new ResponseUriHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The request id that the response carries back in its state.
     */
    public static String getRequestId(final Uri response) throws AuthError {
        final String requestId = response == null || !response.isHierarchical() ? null
                : AuthorizationUriParser.getState(response).getQueryParameter(AuthzConstants.BUNDLE_KEY.REQUEST_ID.val);
        if (requestId == null) {
            throw new AuthError("Response carries no request id: " + response, AuthError.ERROR_TYPE.ERROR_BAD_PARAM);
        }
        return requestId;
    }

    /**
     * True when the response answers a registered request.
     */
    public static boolean isResponseForRequest(final Uri response) {
        try {
            return instance != null && instance.activeRequests.containsKey(getRequestId(response));
        } catch (final AuthError e) {
            return false;
        }
    }

    /**
     * Hands the response to the request with the given id, or, when no id is given, to the one whose
     * id the response carries.
     */
    public void handleResponse(final Uri response, final Context context, final String requestId) throws AuthError {
        final String id = requestId != null ? requestId : getRequestId(response);
        final ActiveRequest request = activeRequests.get(id);
        if (request == null) {
            throw new AuthError("No active request for id " + id, AuthError.ERROR_TYPE.ERROR_BAD_PARAM);
        }
        request.handleResponse(response, context);
    }
}
