/*
 * Delivers accelerometer readings to an AccelerationResultHandler, one reading per registration.
 * start clears any earlier session and registers with the SensorManager. onSensorChanged
 * unregisters at once and, when frequency is positive, schedules start again after that many
 * milliseconds, then passes x, y and z on as an Acceleration. With frequency zero or below, a
 * single reading is delivered and the listener stays unregistered. Registration failures are
 * logged and also reported to the handler's onError.
 */
package com.galvovik.advantage.controller.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.galvovik.advantage.controller.resulthandler.AccelerationResultHandler;
import com.galvovik.advantage.objects.Acceleration;
import com.galvovik.advantage.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class AccelerationListener implements SensorEventListener{

	
	protected Context context;
	
	private int frequency;
	
	/**
	 * Replaced with a fresh Timer on each reading, because a cancelled Timer accepts no new tasks;
	 * stop cancels whichever one is current.
	 */
	private Timer frequencyTimer = new Timer();
	
	private SensorManager sensorManager;
	
	private AccelerationResultHandler resultHandler;
	
	/**
	 * _frequency is the delay in milliseconds between readings, as later given to Timer.schedule.
	 */
	public AccelerationListener(Context _context ,AccelerationResultHandler _resultHandler,int _frequency){
	
			context = _context;
			resultHandler = _resultHandler;
			frequency = _frequency;
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	
	}
	
	public void start()
    {
    	// Stop the previous session if there is any
    	stop();
        try
        {
        	
        	// false, for example, on a device without the sensor
        	if (!sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL))
        		throw new IllegalStateException("the accelerometer was not registered.");
        	Log.i("acceleration listener started with frequency of " + frequency);

        }
        catch (Exception e)
        {
        	Log.e("AccelerationListener.start(): Cannot start acceleration listener. Exception=" + e.getMessage());
        	resultHandler.onError("start: Cannot start acceleration listener. " + e.getMessage());
        }
    }

	public void stop()
    {
    	if (sensorManager != null)
    	{
    		// Cancelling the timer drops a pending restart, so stop ends a timed series and not
    		// only the current registration.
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
					// Runs on the Timer's own thread, so the next registration is made from there
					// and not from the thread that delivered the event.
					start();
				}
			};
			frequencyTimer=new Timer();
			frequencyTimer.schedule(task, frequency);
		}
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			// Android reports values[0..2] in m/s² along the device's x, y and z axes; this
			// listener always passes 0 as the watchID.
			Acceleration acce=new Acceleration(event.values[0], event.values[1], event.values[2], 0);
			resultHandler.onSuccess(acce);
		}
	}
	
}
