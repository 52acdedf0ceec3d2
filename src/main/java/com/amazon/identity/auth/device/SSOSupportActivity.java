/*
 * Shows a holding screen while a sign-in runs elsewhere, and closes it when an auth result arrives
 * or a timeout fires. onCreate registers this activity as the auth-result callback, obtains the
 * shared metrics holder and builds two tasks. One task unbinds the third-party service and
 * finishes, and the other swaps in a cancel message. onResume counts resumes and posts both tasks
 * on the handler with delays that shrink as the count grows. onStop may cancel the pending unbind.
 * The static metrics field is shared by every instance and logs each lifecycle step.
 */
package com.amazon.identity.auth.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.authorization.R;
import com.amazon.identity.auth.device.authorization.ThirdPartyServiceHelper;
import com.amazon.identity.auth.internal.MetricsHolder;

public class SSOSupportActivity extends Activity implements AuthorizationManager.AuthResultCallBack {
    public TextView contextMsg;
    /**
     * Built in the constructor, so it uses the main looper that activities are created on; both
     * timeout tasks run through it.
     */
    public final Handler handler;
    public Runnable unbindTask;
    /**
     * Counts onResume calls; only a count of 2 or more schedules the timeout tasks.
     */
    public int resumeCount;
    public static MetricsHolder metrics;
    public Runnable autoCancelTask;

    public SSOSupportActivity() {
        super();
        this.resumeCount = 0;
        this.handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        this.setContentView(R.layout.activity_support);
        // Passing zero for both animations makes the switch into this screen instant.
        this.overridePendingTransition(0, 0);
        this.contextMsg = this.findViewById(R.id.context_msg);
        // Registers this activity to receive onAuthResult, which closes the screen.
        AuthorizationManager.setAuthResultCallBack(this);
        // Fall back to a fresh holder when none is available yet
        try {
            metrics = MetricsHolder.get();
        } catch (Exception e) {
            metrics = MetricsHolder.initialize(this, "NA");
        }
        metrics.logger.addMetricEvent("SSOActivityCreated", "LWA_LITE_SDK.SSO_SUPPORT_ACTIVITY_OPERATION");
        this.unbindTask = new Runnable() {
            @Override
            public void run() {
                ThirdPartyServiceHelper.unbind(SSOSupportActivity.this);
                SSOSupportActivity.this.finish();
            }
        };

        this.autoCancelTask = new Runnable() {
            @Override
            public void run() {
                TextView textView = findViewById(R.id.context_msg);
                textView.setText(R.string.auto_cancel_msg_text);
            }
        };
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the stored intent, so later getIntent calls see the newest launch instead of
        // the one from creation.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        ++resumeCount;
        metrics.logger.addMetricEvent("SSOActivityOnResume", "LWA_LITE_SDK.SSO_SUPPORT_ACTIVITY_OPERATION");
        super.onResume();
        // Example: the first resume (count 1) schedules nothing. The second (count 2) changes the
        // message at 7 s and finishes at 10 s. The third and later change it at 0.5 s and finish
        // at 2 s.
        if (resumeCount > 2) {
            handler.postDelayed(unbindTask, 2000);
            handler.postDelayed(autoCancelTask, 500);
        } else if (resumeCount > 1) {
            handler.postDelayed(this.unbindTask, 10000);
            handler.postDelayed(autoCancelTask, 7000);
        }
    }

    @Override
    public void onStop() {
        // From the third resume on, the unbind stays queued through the stop, so the screen still
        // closes. Before that, stopping cancels it. autoCancelTask is not removed in either case.
        if (resumeCount < 3) {
            handler.removeCallbacks(this.unbindTask);
        }
        contextMsg.setVisibility(View.VISIBLE);
        TextView textView = findViewById(R.id.loading_text);
        textView.setText(R.string.intermediate_msg_txt);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        metrics.logger.addMetricEvent("backPressed - SSO cancelled", "LWA_LITE_SDK.SSO_SUPPORT_ACTIVITY_OPERATION");
        // The back press is also counted as a user drop-off in the business metrics before the
        // default handling closes the screen.
        metrics.logger.addMetricEvent("SSODropOff", "LWA_LITE_SDK.BUSINESS_METRICS");
        super.onBackPressed();
    }

    @Override
    public void finish() {
        metrics.logger.addMetricEvent("finishCalled", "LWA_LITE_SDK.SSO_SUPPORT_ACTIVITY_OPERATION");
        super.finish();
    }

    @Override
    public void onAuthResult() {
        // Runs on the UI thread, so the view change happens there whichever thread delivers the
        // result.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textView = findViewById(R.id.context_msg);
                textView.setVisibility(View.INVISIBLE);
            }
        });
        metrics.logger.addMetricEvent("onAuthResultTriggered", "LWA_LITE_SDK.SSO_SUPPORT_ACTIVITY_OPERATION");
        // The overridden finish logs its own event, so each result records two metric events.
        finish();
    }
}
