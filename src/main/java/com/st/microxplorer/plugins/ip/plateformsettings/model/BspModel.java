package com.st.microxplorer.plugins.ip.plateformsettings.model;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mxsystem.MxSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * The middlewares of the MCU that have BSP dependencies; observers are told of each change
 */
public class BspModel {
    private List<Observer> observers = new ArrayList<Observer>();
    private List<Middleware> middlewares = new ArrayList<Middleware>();
    private boolean pinoutChanged = false;

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    /**
     * Reads the middlewares again from the current MCU
     */
    public void mcuConfigHasChanged(boolean pinoutChanged) {
        this.pinoutChanged = pinoutChanged;
        middlewares.clear();
        for (IP ip : MxSystem.getMxMcu().getListOfIP()) {
            if ((ip instanceof Middleware) && ip.hasBspDependencyToSet())
                middlewares.add((Middleware) ip);
        }
        notifyObservers();
    }

    public boolean isPinoutChanged() {
        return pinoutChanged;
    }

    /**
     * Stores the chosen "instance:name_mode" for a dependency; an empty choice removes it
     */
    public void setBspDependency(Middleware mw, String dependency, String ipConfig) {
        if (ipConfig == null || ipConfig.isEmpty())
            mw.getBspConfig().remove(dependency);
        else
            mw.getBspConfig().put(dependency, ipConfig);
        notifyObservers();
    }

    public void resetMiddlewareBspDependencies(Middleware mw) {
        mw.getBspConfig().clear();
        notifyObservers();
    }

    /**
     * Takes the middlewares of these packs out of the model and returns them
     */
    public List<Middleware> removePacks(List<String> packNames) {
        List<Middleware> removed = new ArrayList<Middleware>();
        for (Middleware mw : middlewares) {
            if (packNames.contains(mw.getPackName()))
                removed.add(mw);
        }
        middlewares.removeAll(removed);
        return removed;
    }

    public List<Middleware> getMiddlewares() {
        return middlewares;
    }

    private void notifyObservers() {
        for (Observer observer : observers)
            observer.update(this);
    }
}
