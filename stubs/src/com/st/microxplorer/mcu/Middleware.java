// Stand-in for the host program, which cannot be had here: a middleware and its BSP entries.
package com.st.microxplorer.mcu;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Middleware extends IP {
    private final String packName;
    // dependency -> name of the IP it needs, in the order of the MCU file
    private final Map<String,String> bspDependencies = new LinkedHashMap<String,String>();
    // dependency -> chosen "instance:name_mode"
    private final Map<String,String> bspConfig = new LinkedHashMap<String,String>();
    private boolean checkBspDependency;

    public Middleware(String instanceName, String name, String packName) {
        super(instanceName, name);
        this.packName = packName;
    }

    public String getPackName() {
        return packName;
    }

    public Map<String,String> getBspDependencies() {
        return bspDependencies;
    }

    public Map<String,String> getBspConfig() {
        return bspConfig;
    }

    @Override
    public boolean hasBspDependencyToSet() {
        return !bspDependencies.isEmpty();
    }

    @Override
    public boolean isBspConfigured() {
        return bspConfig.keySet().containsAll(bspDependencies.keySet());
    }

    /** 1: an entry is exactly that instance, name and mode; 0: an entry uses the instance otherwise; else -1. */
    public int checkModeForBsp(String name, String mode, String instance) {
        int status = -1;
        for (String entry : bspConfig.values()) {
            if (entry.equals(instance + ":" + name + "_" + mode))
                return 1;
            if (entry.startsWith(instance + ":"))
                status = 0;
        }
        return status;
    }

    /** 2 when an entry uses the pin, else -1. */
    public int checkPinForBsp(String name, String mode, String instance) {
        for (String entry : bspConfig.values()) {
            if (entry.startsWith(instance + ":"))
                return 2;
        }
        return -1;
    }

    public void removeModeIntoBspConfig(String name, String mode, String instance) {
        removeIpIntoBspConfig(name, mode, instance);
    }

    public void removeIpIntoBspConfig(String name, String mode, String instance) {
        Iterator<String> entries = bspConfig.values().iterator();
        while (entries.hasNext()) {
            if (entries.next().startsWith(instance + ":"))
                entries.remove();
        }
    }

    public void checkBspDependency(boolean check) {
        this.checkBspDependency = check;
    }

    public boolean isUsed() {
        return true;
    }
}
