// Stand-in for the host program, which cannot be had here: the generic configuration state of an IP.
package com.st.microxplorer.plugins.ipmanager.generictreatment.model;

import com.st.microxplorer.mcu.IP;

public class ParamManager {
    private final IP ip;
    private String configurationState;

    public ParamManager(IP ip) {
        this.ip = ip;
    }

    public void setConfigurationState() {
        configurationState = ip.isConfigured() ? "CONFIGURED" : "NOT_CONFIGURED";
    }

    public String getConfigurationState() {
        return configurationState;
    }

    public void setConfigurationState(String state) {
        configurationState = state;
    }
}
