// Stand-in for the host program, which cannot be had here: a debug frame that runs the registered plug-in on
// an MCU file and fires the host events typed on standard input (see README).
package com.st.microxplorer.maingui;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Middleware;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IPUIPlugin;
import com.st.microxplorer.plugins.ipmanager.pluginmanagement.IpPluginManagement;
import com.st.microxplorer.util.CommonComponent;
import com.st.microxplorer.util.CommonComponentProvider;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class MicroXplorer {

    public static void main(String[] args) {
        try {
            start(args);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot run the debug frame", e);
        }
    }

    private static void start(String[] args) throws Exception {
        Mcu mcu = Mcu.load(args.length > 0 ? args[0] : "stubs/mcu.txt");
        final IPUIPlugin plugin = (IPUIPlugin) IpPluginManagement.getPluginClass().getDeclaredConstructor().newInstance();
        MxSystem.getMxSystem().openProject(mcu);
        final IP boundIp = matchingIps().get(0);
        plugin.setIp(boundIp);
        plugin.onEnablePlugin();

        final CommonComponentProvider provider = CommonComponent.getProvider("Platform");
        JFrame frame = new JFrame("BSP settings");
        frame.getContentPane().setLayout(new BoxLayout(frame.getContentPane(), BoxLayout.Y_AXIS));
        for (IP ip : matchingIps()) {
            if (provider.isCommonComponentSupported(ip))
                frame.add(provider.getCommonComponent(ip));
        }
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            final String typed = line.trim();
            if (typed.isEmpty())
                continue;
            // The views are Swing components: events reach them on the event thread.
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    try {
                        command(typed);
                    } catch (RuntimeException e) {
                        // A mistyped command must not end the loop.
                        System.out.println("Cannot run '" + typed + "': " + e);
                        return;
                    }
                    for (IP ip : matchingIps()) {
                        if (!provider.isCommonComponentSupported(ip))
                            continue;
                        plugin.getActionDoneListener().done(typed.split("\\s+")[0], ip);
                        System.out.println(ip.getInstanceName() + ": " + provider.getCommonComponentState(ip));
                    }
                    plugin.setConfigurationState();
                    System.out.println("plug-in on " + boundIp.getInstanceName() + ": " + plugin.getState());
                }
            });
        }
    }

    /** Fires one typed host event "EVENT [OLD] [NEW]", after making the change it stands for. */
    public static void command(String line) {
        String[] f = line.trim().split("\\s+");
        Mcu mcu = MxSystem.getMxMcu();
        Object oldValue = f.length > 1 ? f[1] : null;
        Object newValue = f.length > 2 ? f[2] : null;
        if (f[0].equals("EventMcuChangeMode")) {
            // INSTANCE [MODE]: no mode disables the IP
            IP ip = mcu.getIP(f[1]);
            if (ip != null) {
                ip.getModesSet().clear();
                if (newValue != null)
                    ip.getModesSet().add(new Mode(f[2]));
            }
        } else if (f[0].equals("EventMcuPinoutChange")) {
            newValue = f.length > 1 ? f[1] : "";
            oldValue = mcu.getPinout();
            mcu.setPinout((String) newValue);
        } else if (f[0].equals("EventMcuRemoveThirdParty")) {
            List<String> packs = Arrays.asList(f[1].split(","));
            List<IP> removed = new ArrayList<IP>();
            for (IP ip : mcu.getListOfIP()) {
                if (ip instanceof Middleware && packs.contains(((Middleware) ip).getPackName()))
                    removed.add(ip);
            }
            mcu.getListOfIP().removeAll(removed);
            oldValue = null;
            newValue = packs;
        }
        boolean fromMxSystem = f[0].startsWith("EventMxSystem") || f[0].equals("EventMcuAddThirdParty")
                || f[0].equals("EventMcuRemoveThirdParty");
        MxSystem.getMxSystem().fire(fromMxSystem ? MxSystem.getMxSystem() : mcu, f[0], oldValue, newValue);
    }

    private static List<IP> matchingIps() {
        List<IP> ips = new ArrayList<IP>();
        for (IP ip : MxSystem.getMxMcu().getListOfIP()) {
            if (ip.getInstanceName().matches(IpPluginManagement.getIpMatch()))
                ips.add(ip);
        }
        return ips;
    }
}
