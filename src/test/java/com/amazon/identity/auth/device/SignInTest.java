/*
 * Drives whole sign-ins under Robolectric. authorize starts the authorization page and the
 * SSOSupportActivity holding screen. A redirect delivered to WorkflowActivity then finishes the
 * request, relaunches the host activity and reaches the Recorder listener. The tests cover the
 * custom-tab and plain-browser launches, an application-context caller, redirects for unknown
 * requests, a package with no AppInfo row, and the holding screen's timers. Each test starts from
 * SignInFixture.setUp, so the SDK singletons and the AppInfo row are fresh.
 */
package com.amazon.identity.auth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.amazon.identity.auth.device.SignInFixture.Recorder;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.workflow.RequestContext;
import com.amazon.identity.auth.device.authorization.R;
import com.amazon.identity.auth.device.workflow.WorkflowActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Authorize opens the page and the holding screen; the redirect ends the sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private Application app;
    private Activity host;
    private Recorder listener;

    @Before
    public void setUp() throws Exception {
        app = SignInFixture.setUp();
        // The host's intent action host.SIGN_IN is what the relaunch after the redirect is
        // recognised by, and the same intent is handed to each RequestContext.
        host = Robolectric.buildActivity(Activity.class, new Intent("host.SIGN_IN")).setup().get();
        listener = new Recorder();
    }

    /**
     * Registers a custom-tabs service for the browser package so the package manager reports a
     * custom-tabs browser; without this call the tests expect a plain ACTION_VIEW intent with no
     * package.
     */
    static void offerChromeCustomTabs(Application app) {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.chrome";
        info.serviceInfo.name = "CustomTabsService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.support.customtabs.action.CustomTabsService").setPackage("com.android.chrome"), info);
    }

    /**
     * Expects exactly this order of started activities: first the page intent, which is returned,
     * then the holding screen.
     */
    private Intent authorize(android.content.Context context) {
        AuthorizationManager.authorize(new AuthorizeRequest(new RequestContext(context, host.getIntent(),
                new CustomTabsIntent.Builder().build())), new String[] {"profile"}, new Bundle(), listener);
        // getNextStartedActivity removes what it returns, so these two calls must stay in this
        // order.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(SSOSupportActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        return page;
    }

    @Test
    public void signInFromAuthorizeToTheToken() throws Exception {
        offerChromeCustomTabs(app);
        Intent page = authorize(host);
        assertEquals("com.android.chrome", page.getPackage());
        assertTrue(page.getData().toString().startsWith("https://" + SignInFixture.endpoint.host() + "/authorize?"));
        // Robolectric only records started intents, so the holding screen the SDK asked for is
        // built here by hand.
        ActivityController<SSOSupportActivity> holding =
                Robolectric.buildActivity(SSOSupportActivity.class).setup();

        // Only a code from endpoint.issueCode can be exchanged; AuthorizationResponseTest shows an
        // unissued code ending in invalid_grant.
        Uri redirect = SignInFixture.redirect(page.getDataString(), "code", SignInFixture.endpoint.issueCode());
        WorkflowActivity workflow =
                Robolectric.buildActivity(WorkflowActivity.class, new Intent(Intent.ACTION_VIEW, redirect)).create().get();

        assertTrue(workflow.isFinishing());
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals("host.SIGN_IN", relaunch.getAction());
        // The flags are compared for equality, so the relaunch must carry exactly SINGLE_TOP and
        // CLEAR_TOP and nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, relaunch.getFlags());
        assertEquals("success", listener.next());
        assertTrue(listener.bundle.getString("accessToken").startsWith("access-"));
        // The holding screen finishes only after the exchange, which runs on another thread, so
        // this loop waits up to 100 × 50 ms = 5 s, then idles the main looper so a finish posted
        // there can run.
        for (int i = 0; i < 100 && !holding.get().isFinishing(); i++) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(holding.get().isFinishing());
        // The test expects exactly one request to still be listed by the helper after the sign-in
        // succeeded.
        assertEquals(1, ResponseUriHelper.getInstance(app).activeRequests.size());
    }

    @Test
    public void signInFromTheApplicationContextReachesItsListener() throws Exception {
        // With the application context there is no host activity to return to; the test only
        // checks that the listener is still reached, and an access_denied error ends in onCancel,
        // not onError.
        Uri redirect = SignInFixture.redirect(authorize(app).getDataString(), "error", "access_denied");
        Robolectric.buildActivity(WorkflowActivity.class, new Intent(Intent.ACTION_VIEW, redirect)).create();
        assertEquals("cancel", listener.next());
    }

    @Test
    public void externalBrowserWithoutCustomTabsAndAsFallback() throws Exception {
        // Without a custom-tabs service the page is a plain view intent with no package and
        // exactly the NEW_TASK and NO_HISTORY flags.
        Intent page = authorize(host);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertNull(page.getPackage());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY, page.getFlags());

        offerChromeCustomTabs(app);
        // The browser is listed but fails to start; the SDK is expected to fall back to the plain
        // browser intent without calling the listener.
        ContextWrapper noChrome = new ContextWrapper(host) {
            @Override
            public void startActivity(Intent intent, Bundle options) {
                if ("com.android.chrome".equals(intent.getPackage())) {
                    throw new ActivityNotFoundException("no Chrome");
                }
                super.startActivity(intent, options);
            }
        };
        page = authorize(noChrome);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertNull(page.getPackage());
        assertTrue(listener.calls.isEmpty());
    }

    @Test
    public void unknownOrBadRedirectChangesNothing() throws Exception {
        Intent page = authorize(host);
        // Replaces the encoded clientRequestId in the page URL with one no request has; the
        // pattern stops at the next % or &, so only the id value changes.
        Uri unknown = Uri.parse(page.getDataString().replaceAll("clientRequestId%3D[^%&]+", "clientRequestId%3Dnone"));
        Uri redirect = SignInFixture.redirect(unknown.toString(), "code", "c");

        // Both a redirect for no known request and an intent with no data must make
        // WorkflowActivity finish without starting an activity or calling the listener.
        for (Intent intent : new Intent[] {new Intent(Intent.ACTION_VIEW, redirect), new Intent()}) {
            assertTrue(Robolectric.buildActivity(WorkflowActivity.class, intent).create().get().isFinishing());
        }

        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(listener.calls.isEmpty());
    }

    @Test
    public void unregisteredAppEndsInOnErrorAndTheCallBack() throws Exception {
        // The holding screen is created before authorize so that its finish on error can be
        // observed.
        SSOSupportActivity holding = Robolectric.buildActivity(SSOSupportActivity.class).setup().get();
        // No AppInfo row exists for this package name, and the host intent and custom-tabs intent
        // are null.
        AuthorizationManager.authorize(new AuthorizeRequest(new RequestContext(
                new ContextWrapper(host) {
                    @Override
                    public String getPackageName() {
                        return "unregistered.app";
                    }
                }, null, null)), new String[] {"profile"}, new Bundle(), listener);

        // poll without a timeout: the error must already be queued when authorize returns.
        assertEquals("error", listener.calls.poll());
        assertTrue(holding.isFinishing());
    }

    @Test
    public void holdingScreenCancelsByResumeCount() {
        ActivityController<SSOSupportActivity> controller = Robolectric.buildActivity(SSOSupportActivity.class).setup();
        SSOSupportActivity activity = controller.get();
        TextView loading = activity.findViewById(R.id.loading_text);
        TextView message = activity.findViewById(R.id.context_msg);
        assertEquals(app.getString(R.string.loading_text), loading.getText().toString());

        // After one pause and resume the main looper clock is moved by hand: the context message
        // shows by 6.9 s, the auto-cancel text by 7.1 s, and the screen finishes by 10.1 s but not
        // at 7.1 s.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6900));
        assertEquals(app.getString(R.string.context_msg), message.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(app.getString(R.string.auto_cancel_msg_text), message.getText().toString());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(activity.isFinishing());

        controller = Robolectric.buildActivity(SSOSupportActivity.class).setup();
        activity = controller.get();
        message = activity.findViewById(R.id.context_msg);
        // Two resumes, then stop, which switches the loading text to intermediate_msg_txt.
        controller.pause().resume().pause().stop();
        assertEquals(app.getString(R.string.intermediate_msg_txt),
                ((TextView) activity.findViewById(R.id.loading_text)).getText().toString());
        // The third resume comes after restart: the auto-cancel text shows within 500 ms and the
        // finish within 2 s in all, far sooner than after a single resume, so the timers depend on
        // the resume count.
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(app.getString(R.string.auto_cancel_msg_text), message.getText().toString());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(activity.isFinishing());

        // A back press is checked only through its log line.
        activity.onBackPressed();
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("backPressed - SSO cancelled")));
    }
}
