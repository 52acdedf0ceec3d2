/*
 * Groups metric names into nested static classes, one per operation or metric family, each with
 * inner holders named EVENT, OPERATION, STATUS or METRIC. All the holders are empty, so the
 * classes declare no values and act only as namespaces.
 */
package com.amazon.identity.auth.internal;

public final class MetricEventConstants {

    public static final class ATUHORIZE_WITH_BROWSER_OPERATION {
        public static final class EVENT {
        }
    }

    public static final class AUTHORIZATION_MANAGER_OPERATION {
        public static final class OPERATION {
        }
    }

    public static final class AUTHORIZE_WITH_SERVICE_OPERATION {
        public static final class EVENT {
        }
    }

    /**
     * The only group with two holders: OPERATION and STATUS.
     */
    public static final class BROWSING_MANAGER_OPERATION {
        public static final class OPERATION {
        }

        public static final class STATUS {
        }
    }

    /**
     * Uses a METRIC holder, as WEBLAB_TRIGGER_METRICS does, rather than EVENT or OPERATION.
     */
    public static final class BUSINESS_METRICS {
        public static final class METRIC {

        }
    }

    public static final class INTERNAL_AUTH_MANAGER_OPERATION {
        public static final class OPERATION {
        }
    }

    public static final class SPLIT_SIGN_IN_EXPERIENCE_FLAG {
        public static final class EVENT {
        }
    }

    public static final class SSO_SUPPORT_ACTIVITY_OPERATION {
        public static final class OPERATION {
        }
    }

    public static final class WEBLAB_TRIGGER_METRICS {
        public static final class METRIC {

        }
    }
}
