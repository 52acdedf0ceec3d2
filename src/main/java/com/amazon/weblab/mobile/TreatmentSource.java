package com.amazon.weblab.mobile;

import java.util.concurrent.RejectedExecutionException;

/**
 * Source of the {@link Treatment} of one weblab.
 */
public interface TreatmentSource {
    /**
     * Get the {@link Treatment} of the weblab.
     * @return the weblab's {@link Treatment}
     * @throws RejectedExecutionException if the task could not be accepted for execution
     */
    Treatment getTreatment() throws RejectedExecutionException;
}
