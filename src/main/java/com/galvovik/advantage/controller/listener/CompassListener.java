/*
 * Turns orientation-sensor readings into Compass objects holding the heading in degrees and a
 * sixteen-point direction name. start clears any earlier session and registers for the orientation
 * sensor. onSensorChanged unregisters, schedules start again after frequency milliseconds when
 * frequency is positive, converts the event and hands the result to onSuccess. start ignores the
 * boolean returned by registerListener and only logs exceptions, so this class never calls the
 * handler's onError.
 */
package com.galvovik.advantage.controller.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.galvovik.advantage.controller.resulthandler.CompassResultHandler;
import com.galvovik.advantage.objects.Compass;
import com.galvovik.advantage.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class CompassListener implements SensorEventListener{

	
	/**
	 * Direction name for a heading that matches none of the sixteen sectors.
	 */
	private final String UNKNOWN = "UNKNOWN";
	
	protected Context context;
	
	private int frequency;
	
	/**
	 * Recreated on each reading, because a cancelled Timer accepts no new tasks; stop cancels the
	 * current one.
	 */
	private Timer frequencyTimer = new Timer();
	
	private SensorManager sensorManager;
	
	private CompassResultHandler resultHandler;
	
	public CompassListener(Context _context ,CompassResultHandler _resultHandler,int _frequency){
		context = _context;
		resultHandler = _resultHandler;
		frequency = _frequency;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		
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
					// Runs on the Timer's thread; start's own stop cancels this same timer, which
					// does not interrupt the task already running.
					start();
				}
			};
			frequencyTimer=new Timer();
			frequencyTimer.schedule(task, frequency);
		
		}
		 // The restart is scheduled before conversion and delivery, so the delay is counted from
		 // before the handler runs.
		 Compass compass = convertSensorEventToCompass(event);
		 resultHandler.onSuccess(compass);
	}
	
	public void start()
    {
    	// Stop the previous session if there is any
    	stop();
        try
        {
        	// For this sensor type values[0] is the azimuth in degrees clockwise from north.
        	Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        	sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);

        	Log.i("compass listener(s) started with frequency of " + frequency);
        }
        catch (Exception e)
        {
        	Log.e("CompassListener.start(): Cannot start compass listener(s).");
        }
    }

	public void stop()
    {
		if(sensorManager!=null){
        	// Cancelling drops a pending restart, so stop also ends a timed series.
        	frequencyTimer.cancel();
            sensorManager.unregisterListener(this);
        }
    }
	
	 /**
	  * Splits the circle into sixteen sectors of 22.5° centred on their points, so N covers 348.75
	  * up to 360 and 0 up to 11.25. Lower bounds are inclusive: 100.0 satisfies 78.75 ≤ x < 101.25
	  * and gives "E", 11.25 exactly gives "NNE", and 350.0 gives "N".
	  */
	 private Compass convertSensorEventToCompass(
	            SensorEvent event) {
	        float trueNorth = event.values[0];

	        String cardinalDirection = UNKNOWN;

	        // Negative readings and readings of 348.75 or more, including values above 360, also
	        // land in this first branch.
	        if (trueNorth >= 348.75 || trueNorth < 11.25) {
	            cardinalDirection = "N";
	        } else if (trueNorth >= 11.25 && trueNorth < 33.75) {
	            cardinalDirection = "NNE";
	        } else if (trueNorth >= 33.75 && trueNorth < 56.25) {
	            cardinalDirection = "NE";
	        } else if (trueNorth >= 56.25 && trueNorth < 78.75) {
	            cardinalDirection = "ENE";
	        } else if (trueNorth >= 78.75 && trueNorth < 101.25) {
	            cardinalDirection = "E";
	        } else if (trueNorth >= 101.25
	                && trueNorth < 123.75) {
	            cardinalDirection = "ESE";
	        } else if (trueNorth >= 123.75
	                && trueNorth < 146.25) {
	            cardinalDirection = "SE";
	        } else if (trueNorth >= 146.25
	                && trueNorth < 168.75) {
	            cardinalDirection = "SSE";
	        } else if (trueNorth >= 168.75
	                && trueNorth < 191.25) {
	            cardinalDirection = "S";
	        } else if (trueNorth >= 191.25
	                && trueNorth < 213.75) {
	            cardinalDirection = "SSW";
	        } else if (trueNorth >= 213.75
	                && trueNorth < 236.25) {
	            cardinalDirection = "SW";
	        } else if (trueNorth >= 236.25
	                && trueNorth < 258.75) {
	            cardinalDirection = "WSW";
	        } else if (trueNorth >= 258.75
	                && trueNorth < 281.25) {
	            cardinalDirection = "W";
	        } else if (trueNorth >= 281.25
	                && trueNorth < 303.75) {
	            cardinalDirection = "WNW";
	        } else if (trueNorth >= 303.75
	                && trueNorth < 326.25) {
	            cardinalDirection = "NW";
	        } else if (trueNorth >= 326.25
	                && trueNorth < 348.75) {
	            cardinalDirection = "NNW";
	        } else {
	            cardinalDirection = UNKNOWN;
	        }
	        
	        // Only heading and direction come from the reading; trueHeading, headingAccuracy and
	        // watchID are fixed at 0, false and 0.
	        Compass compass = new Compass(trueNorth, cardinalDirection, 0, false, 0);

	        return compass;
	    }
	
}
