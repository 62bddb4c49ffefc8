// Stand-in for the host program, which cannot be had here: the open project's MCU and the host's events.
package com.st.microxplorer.mxsystem;

import com.st.microxplorer.mcu.Mcu;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class MxSystem {
    private static final MxSystem mxSystem = new MxSystem();
    private final List<PropertyChangeListener> listeners = new ArrayList<PropertyChangeListener>();
    private Mcu mcu;

    public static MxSystem getMxSystem() {
        return mxSystem;
    }

    public static Mcu getMxMcu() {
        return mxSystem.mcu;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.add(listener);
    }

    /** Fires an event as if the source had raised it. */
    public void fire(Object source, String event, Object oldValue, Object newValue) {
        PropertyChangeEvent changeEvent = new PropertyChangeEvent(source, event, oldValue, newValue);
        for (PropertyChangeListener listener : listeners)
            listener.propertyChange(changeEvent);
    }

    public void openProject(Mcu mcu) {
        this.mcu = mcu;
        fire(this, "EventMxSystemChangeProject", null, null);
    }
}
