/*
 * Shows a titled panel for one middleware with a label and a combo box per BSP dependency, and
 * passes each choice the user makes to the controller, which stores it on the middleware. The
 * boxes are rebuilt from the current MCU's IPs whenever the model notifies or a host action is
 * reported done, so the offered modes follow the MCU. A guard flag keeps the rebuilds' own
 * selection events from being sent back as choices.
 */
package com.st.microxplorer.plugins.ip.plateformsettings.gui;

import com.st.components.swing.ActionDoneListener;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ip.plateformsettings.controller.BspController;
import com.st.microxplorer.plugins.ip.plateformsettings.model.BspModel;
import com.st.microxplorer.plugins.ip.plateformsettings.model.Observer;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * BSP view of a middleware: one combo box per BSP dependency, offering the "instance:name_mode"
 * items of the MCU's IPs with the name that the dependency needs
 */
@SuppressWarnings("serial")
public class UIBspDriver extends JPanel implements Observer, ActionDoneListener, ActionListener {
    private Middleware mw;
    private BspController controller;
    /**
     * Keyed by dependency name in the middleware's dependency order; each box's action command is
     * that same key, so an event maps back to its dependency.
     */
    private Map<String,JComboBox<String>> boxes = new LinkedHashMap<String,JComboBox<String>>();
    // Set while the boxes are refilled, so that the refill is not taken for a user's choice
    private boolean refilling = false;

    public UIBspDriver(Container parent, Middleware mw, BspController controller) {
        super(new GridLayout(0, 2));
        this.mw = mw;
        this.controller = controller;
        setBorder(BorderFactory.createTitledBorder(mw.getInstanceName()));
        for (Map.Entry<String,String> dependency : mw.getBspDependencies().entrySet()) {
            add(new JLabel(dependency.getKey() + " (" + dependency.getValue() + ")"));
            JComboBox<String> box = new JComboBox<String>();
            box.setActionCommand(dependency.getKey());
            box.addActionListener(this);
            boxes.put(dependency.getKey(), box);
            add(box);
        }
        refill();
    }

    /**
     * The empty item comes first and stands for no choice; then one item per mode of each IP whose
     * name matches the dependency, e.g. IP SPI1 named SPI in mode Master gives "SPI1:SPI_Master".
     * A stored choice that is no longer offered is ignored by the non-editable box, which keeps
     * the empty item.
     */
    private void refill() {
        refilling = true;
        for (Map.Entry<String,JComboBox<String>> entry : boxes.entrySet()) {
            JComboBox<String> box = entry.getValue();
            String ipName = mw.getBspDependencies().get(entry.getKey());
            box.removeAllItems();
            box.addItem("");
            for (IP ip : MxSystem.getMxMcu().getListOfIP()) {
                if (!ip.getName().equals(ipName))
                    continue;
                for (Mode mode : ip.getModesSet())
                    box.addItem(ip.getInstanceName() + ":" + ipName + "_" + mode.getName());
            }
            String current = mw.getBspConfig().get(entry.getKey());
            box.setSelectedItem(current == null ? "" : current);
        }
        refilling = false;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (refilling)
            return;
        JComboBox<?> box = (JComboBox<?>) e.getSource();
        // The model then notifies, so update refills every box while this event is still running;
        // the flag set in refill stops those re-selections from storing the other boxes' values
        // again. An empty selection is taken by the model as removal.
        controller.setBspDependency(mw, box.getActionCommand(), (String) box.getSelectedItem());
    }

    @Override
    public void update(BspModel model) {
        refill();
    }

    /**
     * Both done forms ignore their arguments and rebuild every box.
     */
    @Override
    public void done(Object action, Object ip) {
        refill();
    }

    @Override
    public void done(Object action, Object ip, Object component) {
        refill();
    }
}
