/*
 * Carries a list of Temperature readings, assigned by reference through the setter with no copy.
 */
package com.jalnolor.android.shecaresdk.databean;

import com.jalnolor.android.shecaresdk.databean.user.Temperature;

import java.util.List;

public class ReceiveData {

    private List<Temperature> temperatures;

    public void setTemperatures(List<Temperature> temperatures) {
        this.temperatures = temperatures;
    }
}
