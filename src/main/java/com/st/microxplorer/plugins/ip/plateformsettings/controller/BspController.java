package com.st.microxplorer.plugins.ip.plateformsettings.controller;

import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.plugins.ip.plateformsettings.model.BspModel;

/**
 * Hands the choices made in the views to the model
 */
public class BspController {
    private BspModel model;

    public BspController(BspModel model) {
        this.model = model;
    }

    public void setBspDependency(Middleware mw, String dependency, String ipConfig) {
        model.setBspDependency(mw, dependency, ipConfig);
    }
}
