// Stand-in for the ALK linkerlib's thermometer reading: the temperature as the device shows it and a
// status whose code is 0 for a good measurement.
package com.dravovel.linkerlib.device.temperature;

public class BodyTempData {
    private final String value;
    private final Status status;

    public BodyTempData(String value, int statusCode) {
        this.value = value;
        this.status = new Status(statusCode);
    }

    public String getValue() {
        return value;
    }

    public Status getStatus() {
        return status;
    }

    public static class Status {
        private final int code;

        Status(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
