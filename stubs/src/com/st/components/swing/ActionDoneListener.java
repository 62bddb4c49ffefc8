// Stand-in for the host program, which cannot be had here: only what the plug-in calls.
package com.st.components.swing;

public interface ActionDoneListener {
    void done(Object action, Object ip);

    void done(Object action, Object ip, Object component);
}
