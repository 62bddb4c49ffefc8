package com.st.microxplorer.plugins.ip.plateformsettings.model;

/**
 * Told of every change of the BSP model
 */
public interface Observer {
    void update(BspModel model);
}
