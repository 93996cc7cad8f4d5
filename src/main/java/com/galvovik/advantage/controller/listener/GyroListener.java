/*
 * Delivers gyroscope readings to a GyroResultHandler, one reading per registration.
 * onSensorChanged unregisters, schedules start again after frequency milliseconds when frequency
 * is positive, and passes the three rates on as a Gyro. start ignores the boolean returned by
 * registerListener and only logs exceptions, so the handler's onError is never called from here.
 */
package com.galvovik.advantage.controller.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.galvovik.advantage.controller.resulthandler.GyroResultHandler;
import com.galvovik.advantage.objects.Gyro;
import com.galvovik.advantage.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class GyroListener implements SensorEventListener{

	protected Context context;
	private int frequency;
	/**
	 * Recreated for each scheduled restart, since a cancelled Timer cannot take new tasks.
	 */
	private Timer frequencyTimer = new Timer();
	private SensorManager sensorManager;
	
	private GyroResultHandler resultHandler;
	
	public GyroListener(Context _context ,GyroResultHandler _resultHandler,int _frequency){
		context = _context;
		resultHandler = _resultHandler;
		frequency = _frequency;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}
	
	public void start()
    {
    	stop();
        try
        {
        	sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
        	Log.i("gyro listener started with frequency of " + frequency);

        }
        catch (Exception e)
        {
        	Log.e("GyroListener.start(): Cannot start gyroscope listener.");
        }
    }

    public void stop()
    {
    	if (sensorManager != null)
    	{
    		// Cancelling drops a pending restart, so stop ends a timed series as well as the
    		// current registration.
    		frequencyTimer.cancel();
    		sensorManager.unregisterListener(this);
    	}
    }
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Take one reading, then re-register after the configured delay
		stop();
		if(frequency>0){
			TimerTask task = new TimerTask() {
		
				@Override
				public void run() {
					// Runs on the Timer's thread, which then makes the next registration.
					start();
				}
			};
			frequencyTimer=new Timer();
			frequencyTimer.schedule(task, frequency);
		}
		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE)
		{
			// Android reports rotation rates in rad/s around the device's x, y and z axes; this
			// listener always passes 0 as the watchID.
			Gyro gyro=new Gyro(event.values[0], event.values[1], event.values[2], 0);
			resultHandler.onSuccess(gyro);
		}
	}
	
}
