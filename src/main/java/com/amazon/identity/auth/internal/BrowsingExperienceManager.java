/*
 * Opens a URL either in a custom tab pinned to one browser package or through a plain view intent.
 * getInstance builds one shared manager and makes sure the metrics holder exists. openUrl then
 * picks the strategy again on every call, using what the request carries, and falls back from the
 * custom tab to the view intent when the tab launch throws. Both strategies log through
 * MetricsHolder.logger without a null check, so metrics must be initialized before any launch.
 */
package com.amazon.identity.auth.internal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Browser;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsService;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class BrowsingExperienceManager {

    /**
     * Created lazily in getInstance, but the constructor is public, so other managers can also be
     * built.
     */
    public static BrowsingExperienceManager instance;
    /**
     * Replaced by openUrl on each call, so the choice made in getInstance only holds until the
     * first request.
     */
    public BrowsingStrategy strategy;
    public static MetricsHolder metrics;

    public BrowsingExperienceManager(BrowsingStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * The device is checked only on the first call; later calls return the same manager and ignore
     * their context.
     */
    public synchronized static BrowsingExperienceManager getInstance(Context context) {
        if (instance == null) {
            try {
                // get throws when metrics were never initialized, and the catch then initializes
                // with client id "NA"; an earlier initialization keeps its own client id.
                metrics = MetricsHolder.get();
            } catch (Exception e) {
                metrics = MetricsHolder.initialize(context, "NA");
            }

            if (CustomTabsStrategy.isSupported(context)) {
                instance = new BrowsingExperienceManager(new CustomTabsStrategy());
                MetricsHolder.logger.addMetricEvent("SSOCustomTabsSupported", "LWA_LITE_SDK.BROWSING_MANAGER_OPERATION");
            } else {
                instance = new BrowsingExperienceManager(new ExternalBrowserStrategy());
                MetricsHolder.logger.addMetricEvent("SSOCustomTabsUnSupported", "LWA_LITE_SDK.BROWSING_MANAGER_OPERATION");
            }
        }

        return instance;
    }

    public void openUrl(RequestContext context, String url) throws AuthError {

        // Use custom tabs only when the request carries what they need and Chrome supports them
        if (context.getCustomTabsIntent() != null &&
                context.getInvokingIntent() != null &&
                CustomTabsStrategy.isSupported(context.getContext())) {
            // An existing custom tabs strategy is kept instead of being recreated.
            if (!(strategy instanceof CustomTabsStrategy)) {
                strategy = new CustomTabsStrategy();
            }
        } else {
            // This runs when the custom tabs intent or the invoking intent is null, or when no
            // custom tabs service resolves.
            strategy = new ExternalBrowserStrategy();
        }

        try {
            strategy.launch(url, context);
            MetricsHolder.logger.addMetricEvent("OpenUrlSuccess", "LWA_LITE_SDK.BROWSING_MANAGER_OPERATION");
        } catch (AuthError e) {
            // Failed to launch Chrome custom tabs, launch external browser instead
            if (strategy instanceof CustomTabsStrategy) {
                // Only a failed custom tab launch is retried, and only once; if the external
                // launch also fails, its AuthError reaches the caller.
                strategy = new ExternalBrowserStrategy();
                MetricsHolder.logger.addMetricEvent("ExternalBrowserFallback", "LWA_LITE_SDK.BROWSING_MANAGER_OPERATION", "", e.toString());
                strategy.launch(url, context);
            } else {
                // A failure of the external browser has no further fallback.
                throw e;
            }
        }
    }

    /**
     * Hands the URL to whatever activity the system resolves for a view intent.
     */
    public static class ExternalBrowserStrategy implements BrowsingStrategy {

        @Override
        public void launch(String url, RequestContext context) throws AuthError {

            Context androidContext = null;

            MetricsHolder.logger.addMetricEvent("ExternalBrowserInvoked", "LWA_LITE_SDK.BROWSING_MANAGER_OPERATION");
            try {
                androidContext = context.getContext();
                final Uri uri = Uri.parse(url);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The new-task flag lets startActivity work from a non-activity context, and
                // no-history keeps the page out of the back stack once the user leaves it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // Uses the host package name plus a fixed suffix, so browsers that honour this
                // extra can reuse one window for this app.
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, androidContext.getPackageName() + ".amazon.auth");
                androidContext.startActivity(intent);
            } catch (final Exception launchBrowsingEx) {
                // Every failure, including no activity resolving the intent, is logged with its
                // stack trace and rethrown as an unknown-type AuthError.
                MetricsHolder.logger.addMetricEvent("ExternalBrowserLaunchFailed", "LWA_LITE_SDK.BROWSING_MANAGER_OPERATION", "LaunchBrowserException", ExceptionUtils.getStackTrace(launchBrowsingEx));
                throw new AuthError("Unable to launch browser. Make sure a browser installed/enabled in your device", launchBrowsingEx, AuthError.ERROR_TYPE.ERROR_UNKNOWN);
            }
        }

    }

    public static class CustomTabsStrategy implements BrowsingStrategy {

        /**
         * Returns true only when a service in the pinned package handles the custom tabs
         * connection action; a null or empty result gives false.
         */
        public static boolean isSupported(Context context) {
            final Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage("com.android.chrome");
            final List<ResolveInfo> resolved = context.getPackageManager().queryIntentServices(serviceIntent, 0);
            return (resolved != null && !resolved.isEmpty());
        }

        @Override
        public void launch(String url, RequestContext context) throws AuthError {

            Context androidContext = null;

            MetricsHolder.logger.addMetricEvent("CustomTabInvoked", "LWA_LITE_SDK.BROWSING_MANAGER_OPERATION");

            try {

                androidContext = context.getContext();
                final CustomTabsIntent customTabsIntent = context.getCustomTabsIntent();
                // This changes the request's own intent so that it targets the same package
                // isSupported checks.
                customTabsIntent.intent.setPackage("com.android.chrome");
                customTabsIntent.launchUrl(androidContext, Uri.parse(url));

            } catch (NoSuchMethodError ex) {
                // NoSuchMethodError is an Error, not an Exception, so it needs its own catch; it
                // arises when the app's custom tabs library lacks a method called here.
                throw new AuthError("The current version of chrome custom tabs being used by your application is not compatible with the sdk. Please use version 25+.", ex, AuthError.ERROR_TYPE.ERROR_UNKNOWN);
            } catch (Exception ex) {
                throw new AuthError("Unable to Launch custom tab.", ex, AuthError.ERROR_TYPE.ERROR_UNKNOWN);
            }
        }

    }

    /**
     * Implementations report every launch failure as AuthError, which is what openUrl's fallback
     * catches.
     */
    public interface BrowsingStrategy {

        void launch(String url, RequestContext context) throws AuthError;
    }

}
