package com.amazon.identity.auth.device.authorization.api;

public final class AuthzConstants {

    /**
     * Keys of the Bundles that carry a request's options and its parsed response.
     */
    public enum BUNDLE_KEY {
        /** Present when the response is a cancel; holds the cause. */
        CAUSE_ID("causeId"),
        /** The id of the request a response answers. */
        REQUEST_ID("clientRequestId"),
        /** True when the app wants the authorization code rather than a token. */
        GET_AUTH_CODE("getAuthCode");

        public final String val;

        BUNDLE_KEY(final String val) {
            this.val = val;
        }
    }
}
