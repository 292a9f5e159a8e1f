/*
 * Looks up the default accelerometer once, registers this object as its listener at game rate on
 * resume and drops it on pause. Readings and accuracy changes are received and ignored, so the
 * listener produces no output.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** The accelerometer listener: registered while the activity is resumed. */
public class SensorHandler implements SensorEventListener
{
	private final SensorManager mSensorManager;
	private final Sensor mAccelerometer;

	public SensorHandler(Context context)
	{
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void resume() { mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME); }
	/**
	 * The one-argument unregister removes this listener from every sensor, so pause undoes
	 * whatever resume registered.
	 */
	public void pause() { mSensorManager.unregisterListener(this); }

	@Override
	public void onSensorChanged(SensorEvent event) {}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
}
