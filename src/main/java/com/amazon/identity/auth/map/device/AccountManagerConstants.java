/*
 * Empty parameter classes: the cookie and token types share the GetParams base, and the others
 * stand alone.
 */
package com.amazon.identity.auth.map.device;

public final class AccountManagerConstants {

    public static final class GetCookiesParams extends GetParams {
    }

    public static final class SignInParams {
    }

    public static final class GetUIParams {
    }

    public static final class GetTokenParams extends GetParams {
    }

    public static class GetParams {
    }

}
