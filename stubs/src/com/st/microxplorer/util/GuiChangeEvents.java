// Stand-in for the host program, which cannot be had here: a marker interface.
package com.st.microxplorer.util;

public interface GuiChangeEvents {
}
