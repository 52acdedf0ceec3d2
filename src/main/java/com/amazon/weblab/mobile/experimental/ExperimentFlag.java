package com.amazon.weblab.mobile.experimental;

/**
 * Simple model defining an Experiment Flag.
 */
public enum ExperimentFlag {

    /**
     * Arguments are the weblab name, client name and enabled flag. This flag is declared disabled.
     */
    MBM_AUTOMATION("MBM_AUTOMATION_140447", "C_Client", false);


    public String weblabName;
    public String clientName;
    /* the value for enabled is defined in the enum definition */
    public final boolean enabled;

    private ExperimentFlag(String weblabName, String clientName, boolean enabled)
    {
        this.weblabName = weblabName;
        this.clientName = clientName;
        this.enabled    = enabled;
    }

    public String getWeblabName() {
        return weblabName;
    }

    public String getClientName() {
        return clientName;
    }


}
