// Stand-in for the host program, which cannot be had here: only what the plug-in calls.
package com.st.microxplorer.util;

import com.st.microxplorer.mcu.IP;

import java.awt.Component;

public interface CommonComponentProvider {
    Component getCommonComponent(IP ip);

    Component getCommonComponentPropertyChangeFirer(IP ip);

    String getCommonComponentState(IP ip);

    boolean isCommonComponentSupported(IP ip);

    void setSaveData(boolean save, IP ip);
}
