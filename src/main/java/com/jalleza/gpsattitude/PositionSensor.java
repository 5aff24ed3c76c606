/*
 * Turns GPS fixes from the location service, and accelerometer plus magnetometer readings, into
 * position and heading/pitch/roll updates for a PositionInputDelegate. getInstance creates the
 * single shared instance and starts it. Starting registers the instance for GPS updates and, only
 * when attitude was asked for, for one accelerometer and one magnetic sensor; stop unregisters
 * both. The system then calls onLocationChanged and onSensorChanged, which update the shared
 * fields and post notifications to the UI thread. Heading comes from the sensors once they have
 * produced an attitude, and from the GPS bearing until then.
 */
package com.jalleza.gpsattitude;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Date;
import java.util.List;

public class PositionSensor implements LocationListener, SensorEventListener {

	PositionInputDelegate delegate = null;

	static PositionSensor instance = null;
	private static String gpsNotEnabled;
	private static String gpsNotAvailable;
	private static String hprNotAvailable;
	private static String noGPSData;

	private LocationManager locationManager = null;
	private SensorManager sensorManager = null;

	private float[] accelerometerSensorValues = null;
	private float[] magneticSensorValues = null;
	private Date   gpsDateTime = null;
	private GeogPosition gpsPosition = null;
	private double gpsAccuracy = 0.0;
	/**
	 * Fixes that report an accuracy radius of 50 or more are dropped and mark GPS as not OK.
	 */
	private double gpsMinAccuracy = 50.0;
	private double gpsSpeed = 0.0;
	private int numSat = 0;
	private HPR hpr = null;

	boolean gpsOK = false;
	private boolean hprOK = false;
	boolean hprReq = false;


	/**
	 * hprRequired only decides whether start registers the attitude sensors.
	 */
	private PositionSensor(boolean hprRequired) {
		gpsPosition = new GeogPosition();
		hprReq = hprRequired;
		hpr = new HPR();
	}

	protected static synchronized boolean exists() {
		if(instance == null)
			return false;
		else
			return true;
	}
	
	/**
	 * The flag counts only on the first call; later calls return the existing instance whatever
	 * they pass.
	 */
	static synchronized PositionSensor getInstance(boolean hprRequired) {
		if(instance == null) {
			instance = new PositionSensor(hprRequired);
			instance.start();
		}
			
		return instance;
	}

	synchronized void start() {
		if(locationManager == null) {
			try {
				locationManager = (LocationManager)
				AndroidUtils.getInstance().getActivity().getSystemService(Context.LOCATION_SERVICE);
				
				// A minimum time of 0 and a minimum distance of 0 ask for every fix; filtering
				// happens in onLocationChanged.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, this);
			}
			catch(java.lang.SecurityException se) {
				// A SecurityException here means location permission is not granted; a null
				// message string suppresses the alert.
				if(gpsNotEnabled != null)
					AndroidUtils.getInstance().displayAlertMsg(gpsNotEnabled ,true);
				gpsOK = false;
			}
			catch (Exception e) {
				if(gpsNotAvailable != null)
					AndroidUtils.getInstance().displayAlertMsg(gpsNotAvailable ,true);
				gpsOK = false;
			}
		}


		// If only one sensor type exists, it is still registered, but no attitude is ever
		// computed, because onSensorChanged needs a reading from both.
		if (sensorManager == null && hprReq) {
			boolean bAccelerometerAvailable = false;

			boolean bMagnetometerAvailable = false;

			try {
				sensorManager = (SensorManager) AndroidUtils.getInstance().getActivity().getSystemService(Context.SENSOR_SERVICE);

				int sensorType = Sensor.TYPE_ACCELEROMETER;

				if (sensorManager.getSensorList(sensorType).size() != 0) {

					List<Sensor> mList= sensorManager.getSensorList(sensorType);

					Sensor mSensor= mList.get(0);

					sensorManager.registerListener(this, mSensor,SensorManager.SENSOR_DELAY_NORMAL);

					bAccelerometerAvailable = true;
				}

				sensorType = Sensor.TYPE_MAGNETIC_FIELD;

				if (sensorManager.getSensorList(sensorType).size() != 0) {

					List<Sensor> mList= sensorManager.getSensorList(sensorType);

					Sensor mSensor= mList.get(0);

					sensorManager.registerListener(this, mSensor,SensorManager.SENSOR_DELAY_NORMAL);

					bMagnetometerAvailable = true;
				}

			}
			catch (Exception e) {
				hprOK = false;
			}

			if ((!bAccelerometerAvailable) || (!bMagnetometerAvailable)) {
				if(hprNotAvailable != null)
					AndroidUtils.getInstance().displayAlertMsg(hprNotAvailable ,true);
			}
		}
	}

	synchronized void stop() {
		if(locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager = null;
		}

		if(sensorManager != null) {
			// Nulling the managers lets a later start register again.
			sensorManager.unregisterListener(this);
	        sensorManager = null; 
		}
	}
	
	public void onLocationChanged(Location location) {
		boolean oldGPSOK =  gpsOK;
		
		try {
			if(location.hasAccuracy())
				gpsAccuracy = location.getAccuracy();
			else
				gpsAccuracy = 0.0;

			// A fix without accuracy is always taken. With accuracy, 12 passes, while 75 falls to
			// the else branch and clears gpsOK.
			if(gpsAccuracy < gpsMinAccuracy || !location.hasAccuracy()) {
				GeogPosition pos = new GeogPosition(location.getLatitude(), location.getLongitude(), location.hasAltitude()?location.getAltitude():0.0);
				
				// Fields and the delegate are updated only when compare reports that the new
				// position differs from the stored one.
				if(!gpsPosition.compare(pos)) {
					// position is different
					gpsDateTime = new Date(location.getTime());
					gpsPosition = pos;
					
					if(location.hasSpeed())
						gpsSpeed = location.getSpeed();
					else
						gpsSpeed = 0.0;

					
					// The GPS bearing is used as heading only while the sensors have not yet
					// supplied an attitude.
					if(location.hasBearing() && !hprOK)
						hpr.heading = location.getBearing();
						
					Bundle b = location.getExtras();
					
					// Bundle.getInt returns 0 when the satellites extra is absent.
					if(b != null)
						numSat = b.getInt("satellites");

			        if(delegate != null) {
						// position changed
						AndroidUtils.getInstance().getActivity().runOnUiThread(new Runnable() {
							// This runs later and reads the fields at that time, so it may carry
							// values from a newer fix.
							public void run() {
								// run this piece of code on UI thread
								if(delegate != null)										
									delegate.onPositionChangedNotification(gpsDateTime, gpsPosition.latitude, gpsPosition.longitude, gpsPosition.altitude, gpsAccuracy, gpsSpeed, hpr.heading, numSat);

							}
						});
					}
	
				}

				gpsOK = true;
			}
			else if(location.hasAccuracy()){
				gpsOK = false;
			}
		}
		catch(Exception e) {
			gpsOK = false;
			
			if(noGPSData != null)
				AndroidUtils.getInstance().displayAlertMsg(noGPSData,true);
		}
		
		
        // An availability notice is sent only when gpsOK changes, not on every fix.
        if(gpsOK != oldGPSOK && delegate != null) {
    		// position available
    		AndroidUtils.getInstance().getActivity().runOnUiThread(new Runnable() {
    			public void run() {
    				// run this piece of code on UI thread
    				if(delegate != null)										
    					delegate.onPositionAvailableNotification(gpsOK, hprOK);
    			}
    		});
        }

	}

	public void onProviderDisabled(String provider) {};

	public void onProviderEnabled(String provider) {};

	public void onStatusChanged(String provider, int status, Bundle extras) {};

	/**
	 * The arrays are copied because the framework may reuse the event's values array.
	 */
	public void onSensorChanged(SensorEvent event) {
		// get the list of values
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			accelerometerSensorValues = event.values.clone();

		else if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
			magneticSensorValues = event.values.clone();

		if(accelerometerSensorValues != null && magneticSensorValues != null) {
			// get the rotation matrix
			float[] rotationMatrix = new float[9];
			// When no matrix can be built, both readings are kept and the pair is tried again on
			// the next event.
			if(SensorManager.getRotationMatrix(rotationMatrix, new float[9], accelerometerSensorValues, magneticSensorValues)) {
	            
				boolean oldHPROK =  hprOK;

				// use the built in function to get the orientation angles
				float[] orientationValues = new float[3];
				orientationValues = SensorManager.getOrientation(rotationMatrix, orientationValues);

				// getOrientation returns azimuth, pitch and roll in radians, hence the conversion
				// to degrees.
				hpr.heading = Math.toDegrees(orientationValues[0]);
				hpr.pitch = Math.toDegrees(orientationValues[1]);
				hpr.roll = Math.toDegrees(orientationValues[2]);
				hprOK = true;
				
		        // Only the first successful attitude sends an availability notice.
		        if(!oldHPROK && delegate != null) {
		    		// position available
		    		AndroidUtils.getInstance().getActivity().runOnUiThread(new Runnable() {
		    			public void run() {
		    				// run this piece of code on UI thread
		    				if(delegate != null)										
		    					delegate.onPositionAvailableNotification(gpsOK, hprOK);
		    			}
		    		});
		        }

		        if(delegate != null) {
		    		// hpr callback
		    		AndroidUtils.getInstance().getActivity().runOnUiThread(new Runnable() {
		    			// This reads hpr when it runs, so it may show angles from a later reading.
		    			public void run() {
		    				// run this piece of code on UI thread
		    				if(delegate != null)										
		    					delegate.onHPRChangedNotification(hpr.heading, hpr.pitch, hpr.roll);
		    			}
		    		});
		        }

				// Clearing both arrays makes the next attitude wait for a fresh reading from each
				// sensor.
				accelerometerSensorValues = null;
				magneticSensorValues = null;
			}
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {};
	
	/**
	 * The messages are stored statically, so they apply to the shared instance; leaving one null
	 * silences that alert.
	 */
	void setText(String noLocType, String locNotAvail, String noMagneto, String noLoc)
	{
		gpsNotEnabled = noLocType;
		gpsNotAvailable = locNotAvail;
		hprNotAvailable = noMagneto;
		noGPSData = noLoc;
	}
}
