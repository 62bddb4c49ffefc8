// Stand-in for the host program, which cannot be had here: keeps the plug-in registered for the debug frame.
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

public class IpPluginManagement {
    private static Class pluginClass;
    private static String ipMatch;

    public static void registerViewForDebug(Class ipPluginClass, String match) {
        pluginClass = ipPluginClass;
        ipMatch = match;
    }

    public static Class getPluginClass() {
        return pluginClass;
    }

    public static String getIpMatch() {
        return ipMatch;
    }
}
