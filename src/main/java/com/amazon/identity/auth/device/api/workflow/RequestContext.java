package com.amazon.identity.auth.device.api.workflow;

import android.content.Context;
import android.content.Intent;

import androidx.browser.customtabs.CustomTabsIntent;

/**
 * Where a request was made: the context that opens the browser, the intent that started the
 * requesting screen (started again when the response arrives) and the Custom Tabs intent to open
 * the page with.
 */
public class RequestContext {
    public final Context context;
    public final Intent invokingIntent;
    public final CustomTabsIntent customTabsIntent;

    public RequestContext(final Context context, final Intent invokingIntent,
            final CustomTabsIntent customTabsIntent) {
        this.context = context;
        this.invokingIntent = invokingIntent;
        this.customTabsIntent = customTabsIntent;
    }

    public Context getContext() {
        return context;
    }

    public Intent getInvokingIntent() {
        return invokingIntent;
    }

    public CustomTabsIntent getCustomTabsIntent() {
        return customTabsIntent;
    }
}
