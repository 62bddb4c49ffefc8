// Stand-in for the host program, which cannot be had here: the base of an IP's UI plug-in. A Container:
// the plug-in's getUI() returns a Component, which the getUI() of JPanel and JComponent forbid.
package com.st.microxplorer.plugins.ipmanager.pluginmanagement;

import com.st.components.swing.ActionDoneListener;
import com.st.microxplorer.mcu.IP;

import java.awt.Component;
import java.awt.Container;

@SuppressWarnings("serial")
public abstract class IPUIPlugin extends Container {
    protected IP ip;
    protected String mState;
    protected boolean pluginEnabled;

    public abstract Component getUI();

    public abstract void onEnable();

    public abstract void onEnablePlugin();

    public abstract ActionDoneListener getActionDoneListener();

    public abstract void setSpecificCodeInput();

    public abstract void setConfigurationState();

    public void setIp(IP ip) {
        this.ip = ip;
    }

    public String getState() {
        return mState;
    }
}
