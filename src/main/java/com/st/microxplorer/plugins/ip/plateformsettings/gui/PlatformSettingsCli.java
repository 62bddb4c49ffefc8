/*
 * Writes the BSP model to standard output each time the model notifies its observers: a pinout
 * line when the flag is set, then one status line per middleware in the model's order.
 */
package com.st.microxplorer.plugins.ip.plateformsettings.gui;

import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.plugins.ip.plateformsettings.controller.BspController;
import com.st.microxplorer.plugins.ip.plateformsettings.model.BspModel;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Observer;

/**
 * Prints the BSP state of the middlewares on each model change
 */
public class PlatformSettingsCli implements Observer {
    public PlatformSettingsCli(BspController controller) {
    }

    @Override
    public void update(BspModel model) {
        if (model.isPinoutChanged())
            System.out.println("BSP: pinout changed");
        for (Middleware mw : model.getMiddlewares()) {
            String state = mw.isBspConfigured() ? "CONFIGURED" : "NOT_CONFIGURED";
            // The config map is printed with its toString, so a line reads e.g. "BSP
            // MIDDLEWARE_SENSOR: NOT_CONFIGURED {LED=PA5:GPIO_Output}", the form the tests match.
            System.out.println("BSP " + mw.getInstanceName() + ": " + state + " " + mw.getBspConfig());
        }
    }
}
