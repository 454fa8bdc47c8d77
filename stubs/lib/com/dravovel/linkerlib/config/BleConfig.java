// Stand-in for the ALK linkerlib's configuration. The stand-in keeps no log of its own, so the debug
// switch changes nothing.
package com.dravovel.linkerlib.config;

public class BleConfig {

    public static void setDebug(boolean debug) {
    }
}
