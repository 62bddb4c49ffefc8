// Stand-in for the host program, which cannot be had here: an IP instance of the MCU.
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

public class IP {
    private final String instanceName;
    private final String name;
    // The host changes this list when the user sets or clears a mode.
    private final List<Mode> modesSet = new ArrayList<Mode>();
    private boolean configured = true;

    public IP(String instanceName, String name) {
        this.instanceName = instanceName;
        this.name = name;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getName() {
        return name;
    }

    public List<Mode> getModesSet() {
        return modesSet;
    }

    public boolean hasBspDependencyToSet() {
        return false;
    }

    public boolean isBspConfigured() {
        return false;
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }
}
