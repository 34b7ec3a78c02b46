/*
 * Registers one listener for one sensor type with SensorManager, at game-rate delivery. start and
 * stop are synchronized and toggle mIsRunning. start on a running instance unregisters first, so
 * the listener is not registered twice.
 */
package com.dralabex.module.common.other;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorProvider {
	public SensorProvider(Context context, SensorEventListener listener, int type) {
		mContext = context;
		mListener = listener;
		mType = type;
		mSensorMng = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);
	}

	public synchronized void start() {
		if (mIsRunning) {
			stop();
		}
		mIsRunning = true;
		// If the device has no sensor of this type, nothing is registered, yet mIsRunning is still
		// true.
		Sensor sensor = mSensorMng.getDefaultSensor(mType);
		if (null != sensor) {
			mSensorMng.registerListener(mListener, sensor,
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public synchronized void stop() {
		if (null != mSensorMng) {
			if(null!=mListener) {
				// Removes the listener from every sensor it is registered for, not only mType.
				mSensorMng.unregisterListener(mListener);
			}
		}
		mIsRunning = false;
	}

	protected boolean mIsRunning = false;
	protected Context mContext;
	protected int mType;
	protected SensorManager mSensorMng;
	private SensorEventListener mListener;
}
