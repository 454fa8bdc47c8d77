/*
 * Counts steps with the step-counter sensor, whose value is a running total. The first reading
 * after construction becomes the baseline, and later readings are reported relative to it. start
 * and stop only register and unregister the listener.
 */
package com.velleto.gyy.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 计步器：系统计步传感器给出开机以来的总步数，stepsSinceStart是本次启动以来走的步数
 */
public class Pedometer implements SensorEventListener {
    private SensorManager sensorManager;
    private int stepCount;
    private int stepsSinceStart;
    /**
     * -1 means no reading yet; the baseline is set once per instance, so stop followed by start
     * keeps it.
     */
    private int startCount = -1;

    public Pedometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The sensor reports the total as a float, which is cast down to int.
        stepCount = (int) event.values[0];
        if (startCount < 0) {
            startCount = stepCount;
        }
        // Example: a first event of 5200 sets the baseline, and a later 5230 gives 30 steps.
        stepsSinceStart = stepCount - startCount;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public int getStepsSinceStart() {
        return stepsSinceStart;
    }

    public int getStepCount() {
        return stepCount;
    }
}
