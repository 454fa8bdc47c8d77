// Stand-in for the ALK linkerlib's glucose meter reading: the value as the meter shows it and the
// time it was measured.
package com.dravovel.linkerlib.device.glucose;

public class BloodGlucoseData {
    private final String value;
    private final String time;

    public BloodGlucoseData(String value, String time) {
        this.value = value;
        this.time = time;
    }

    public String getValue() {
        return value;
    }

    public String getTime() {
        return time;
    }
}
