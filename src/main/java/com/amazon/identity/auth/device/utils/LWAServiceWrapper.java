package com.amazon.identity.auth.device.utils;

import android.content.Context;
import android.os.RemoteException;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.AmazonAuthorizationServiceInterface;
import com.amazon.identity.auth.device.authorization.ThirdPartyServiceHelper;
import com.amazon.identity.auth.internal.MetricsHolder;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Wrapper for calls to the remote authorization service.
 *
 * @param <Result> type returned by the service call
 */
public abstract class LWAServiceWrapper<Result> {
    /**
     * Static, so every wrapper shares it and each call reassigns it.
     */
    public static MetricsHolder metricsHelper;

    public final Result callRemoteService(final Context context, final ThirdPartyServiceHelper thirdPartyServiceHelper) throws AuthError {
        RemoteException exception = null;
        Result result = null;
        try {
            // If fetching the holder throws, it is initialized with "NA" so the metric calls below
            // have something to use.
            metricsHelper = MetricsHolder.get();
        } catch (final Exception e) {
            metricsHelper = MetricsHolder.initialize(context, "NA");
        }
        // Try up to four times; the last attempt passes true to the service lookup.
        for (int i = 0; i <= 3; i++) {
            try {
                // Only the fourth pass, with i equal to 3, gets true.
                final boolean useControlPanel = i == 3;
                // Might throw RemoteException if the remote service is dead
                final AmazonAuthorizationServiceInterface service = thirdPartyServiceHelper.getRemoteAndroidService(context,
                        useControlPanel);
                // A null service is neither unbound nor recorded. If all four lookups give null,
                // no exception is kept and the method returns null.
                if (service == null) {
                    // No service available, try again.
                    continue;
                }
                metricsHelper.logger.addMetricEvent("RemoteAuthServiceFound", "LWA_LITE_SDK.AUTHORIZE_WITH_SERVICE");
                result = doWithService(context, service);
                // Done with the service, unbind it.
                ThirdPartyServiceHelper.unbind(context);
                return result;
            } catch (final RemoteException e) {
                exception = e;
                metricsHelper.logger.addMetricEvent("RemoteAuthServiceFound", "LWA_LITE_SDK.AUTHORIZE_WITH_SERVICE", "RemoteException", ExceptionUtils.getStackTrace(exception));

                // Unbind the service so the next attempt binds it again.
                ThirdPartyServiceHelper.unbind(context);
            } catch (final AuthError e) {
                // Unbind before the error leaves, as after a success.
                ThirdPartyServiceHelper.unbind(context);
                throw e;
            }
        }
        // Every success returns inside the loop, so result is null here. This throws only if some
        // attempt raised RemoteException, and it wraps the most recent one.
        if (result == null && exception != null) {
            throw new AuthError("Service Failure", exception, AuthError.ERROR_TYPE.ERROR_THREAD);
        } else {
            return result;
        }
    }

    /**
     * A RemoteException thrown here counts as a failed attempt and leads to another try. An
     * AuthError leaves callRemoteService at once.
     */
    public abstract Result doWithService(Context context, AmazonAuthorizationServiceInterface service)
            throws AuthError, RemoteException;

}
