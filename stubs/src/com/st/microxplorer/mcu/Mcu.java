// Stand-in for the host program, which cannot be had here: an MCU read from a small text file (see README).
package com.st.microxplorer.mcu;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Mcu {
    private final List<IP> ips = new ArrayList<IP>();

    /** Lines "ip INSTANCE NAME [MODE]" and "middleware INSTANCE NAME PACK [DEPENDENCY=IPNAME ...]"; '#' starts a comment. */
    public static Mcu load(String path) throws IOException {
        Mcu mcu = new Mcu();
        for (String line : Files.readAllLines(Paths.get(path))) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            if (f[0].equals("ip")) {
                IP ip = new IP(f[1], f[2]);
                if (f.length > 3)
                    ip.getModesSet().add(new Mode(f[3]));
                mcu.ips.add(ip);
            } else if (f[0].equals("middleware")) {
                Middleware mw = new Middleware(f[1], f[2], f[3]);
                for (int i = 4; i < f.length; i++) {
                    String[] dependency = f[i].split("=");
                    mw.getBspDependencies().put(dependency[0], dependency[1]);
                }
                mcu.ips.add(mw);
            }
        }
        return mcu;
    }

    public List<IP> getListOfIP() {
        return ips;
    }

    public IP getIP(String instanceName) {
        for (IP ip : ips) {
            if (ip.getInstanceName().equals(instanceName))
                return ip;
        }
        return null;
    }

    /** The GPIO pins as "PIN:GPIO_MODE", comma-separated. */
    public String getPinout() {
        List<String> pins = new ArrayList<String>();
        for (IP ip : ips) {
            if (ip.getName().equals("GPIO")) {
                for (Mode mode : ip.getModesSet())
                    pins.add(ip.getInstanceName() + ":GPIO_" + mode.getName());
            }
        }
        return String.join(",", pins);
    }

    /** Replaces the GPIO pins with those of the given pinout. */
    public void setPinout(String pinout) {
        List<IP> gpios = new ArrayList<IP>();
        for (IP ip : ips) {
            if (ip.getName().equals("GPIO"))
                gpios.add(ip);
        }
        ips.removeAll(gpios);
        for (String pin : pinout.split(",")) {
            if (pin.isEmpty())
                continue;
            IP ip = new IP(pin.split(":")[0], "GPIO");
            ip.getModesSet().add(new Mode(pin.substring(pin.indexOf('_') + 1)));
            ips.add(ip);
        }
    }
}
