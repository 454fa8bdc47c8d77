package com.velleto.gyy.bean;

/**
 * EventBus message; bleON is 1 when Bluetooth has been switched on.
 */
public class EventMessage {
    private int bleON;

    public EventMessage() {
    }

    public EventMessage(int bleON) {
        this.bleON = bleON;
    }

    public int getBleON() {
        return bleON;
    }

    public void setBleON(int bleON) {
        this.bleON = bleON;
    }
}
