package com.amazon.identity.auth.device.authorization;

import android.content.Context;

import com.amazon.identity.auth.device.appid.AppIdentifier;
import com.amazon.identity.auth.device.dataobject.AppInfo;

/**
 * The app's own sign-in settings: its client id from its registration and its redirect URI.
 */
public final class InternalAuthManager {
    public static InternalAuthManager instance;
    public final Context context;

    public InternalAuthManager(final Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized InternalAuthManager getInstance(final Context context) {
        if (instance == null) {
            instance = new InternalAuthManager(context);
        }
        return instance;
    }

    /**
     * The registered client id, or null when the app has no registration.
     */
    public String getClientId() {
        final AppInfo appInfo = new AppIdentifier().getAppInfo(context.getPackageName(), context);
        return appInfo == null ? null : appInfo.clientId;
    }

    /**
     * The URI the authorization page sends the browser back to, which WorkflowActivity receives.
     */
    public String getRedirectURI(final Context context) {
        return context.getPackageName() + "://authorize";
    }
}
