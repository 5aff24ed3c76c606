package com.jalleza.gpsattitude;

import java.util.Date;

/**
 * Singleton that moves a simulated position once per second along the heading at the set speed,
 * then sends position and attitude to the delegate.
 */
public class PositionSimulator {
	PositionInputDelegate delegate = null;
		
	static PositionSimulator instance = null;
	private GeogPosition gpsPosition = null;
	private double gpsAccuracy = 1.0;
	private double gpsSpeed = 0.0;
	private HPR hpr = null;
	private volatile Thread thread = null;
	private boolean simulate = false;

	
	private PositionSimulator() {
		super();
		gpsPosition = new GeogPosition();
		hpr = new HPR(0.0, 0.1, -0.1);
	}
	
	void setPosition(double latitude, double longitude) {
		gpsPosition.latitude = latitude;
		gpsPosition.longitude = longitude;
	}

	void setSpeed(double speed) {
		gpsSpeed = speed;
	}
	
	void setHeading(double heading) {
		hpr.heading = heading;
	}

	static synchronized PositionSimulator getInstance() {
		if(instance == null) {
			instance = new PositionSimulator();
		}
			
		return instance;
	}

	synchronized void start() {
		if(!simulate) {
			simulate = true;
			thread = new Thread(new Simulator());
			thread.start();
		}
	}

	synchronized void stop() {
		if(simulate)
			simulate = false;
		thread = null;
	}
	
	class Simulator implements Runnable {
		public void run() {
			// A thread that stop() has dropped, or that start() has replaced, ends without another
			// step.
			while(simulate && thread == Thread.currentThread()) {
				// slow down the simulation
				try {
					Thread.sleep(1000);
				}
				catch(Exception e) {
					// ignore
				}
				
				// While speed is zero or negative, nothing moves and nothing is sent.
				if(gpsSpeed > 0.0 && thread == Thread.currentThread()) {
					// Speed is passed as the offset range for each one-second step.
					gpsPosition.applyRangeAndBearingOffsetPosition(gpsSpeed, hpr.heading);
					
					// Altitude rises 0.1 per step, so ten steps add 1.0.
					gpsPosition.altitude += 0.1;
					
					// change p and r for test purposes
					double temp = hpr.pitch;
					hpr.pitch = hpr.roll;
					hpr.roll = temp;

					// The UI thread gets this step's own values, not fields that change meanwhile.
					final GeogPosition position = new GeogPosition(gpsPosition.latitude, gpsPosition.longitude, gpsPosition.altitude);
					final HPR attitude = new HPR(hpr.heading, hpr.pitch, hpr.roll);
					final double speed = gpsSpeed;

			        if(delegate != null) {							
	        		// run this piece of code on UI thread
						AndroidUtils.getInstance().getActivity().runOnUiThread(new Runnable() {
							public void run() {
								if(delegate != null)										
									delegate.onPositionAvailableNotification(true, true);
								
								// position changed
								if(delegate != null)										
									delegate.onPositionChangedNotification(
										new Date(), position.latitude, 
										position.longitude, position.altitude, 
										gpsAccuracy, speed, attitude.heading, 3);

								// pitch and roll changed
								if(delegate != null)										
									delegate.onHPRChangedNotification(
										attitude.heading, attitude.pitch, attitude.roll);
							}
						});
			        }
				}
			}
		}
	}
}
