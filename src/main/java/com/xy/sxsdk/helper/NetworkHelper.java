package com.xy.sxsdk.helper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Client address sent with the login. Nothing leaves the machine: the address is read from the
 * device's own network interfaces.
 */
public class NetworkHelper {

    /**
     * The first IPv4 address of an interface that is up and not loopback; defIp when none is found.
     */
    public static String getOutNetIp(String defIp) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logs.i("my", "获取IP失败:" + e.toString());
        }
        return defIp;
    }
}
