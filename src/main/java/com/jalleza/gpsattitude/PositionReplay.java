package com.jalleza.gpsattitude;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * Singleton that replays a recorded XML or JSON position file on a background thread, one record
 * per second, and passes each record to the delegate on the UI thread.
 */
class PositionReplay {
	PositionInputDelegate delegate = null;

	static PositionReplay instance = null;
	private static String problemFormat;
	private static String problemReading;
	
	TextFileFormat.FileFormat dataFormat = TextFileFormat.FileFormat.UNKNOWN;
	private SimpleDateFormat dateFormat = null;
	private GeogPosition gpsPosition = null;
	private double gpsAccuracy = 1.0;
	private double gpsSpeed = 0.0;
	private int gpsNumSat = 0;
	private HPR hpr = null;
	
	private volatile Thread thread = null;
	private boolean replay = false;

	private String fileName = null;
	
	private PositionReplay() {
		super();
		
		gpsPosition = new GeogPosition();
		hpr = new HPR(0.0, 0.1, -0.1);
		dateFormat = new SimpleDateFormat();
		dateFormat.applyPattern("yyyyMMddHHmmss.SS");
	}
	
	/**
	 * Null or empty names are ignored. The detected format is reset so the next line read is
	 * detected again. Switching to a different name stops and restarts the replay; the first name,
	 * or the same name again, is only stored.
	 */
	void setFile(String file) {
		if(file != null && !file.isEmpty()) {
			dataFormat = TextFileFormat.FileFormat.UNKNOWN;

			if(fileName != null && (fileName.compareTo(file) != 0)) {
				this.stop();
				fileName = file;
				this.start();
			}
			else {
				fileName = file;
			}
		}
	}

	static synchronized PositionReplay getInstance() {
		if(instance == null) {
			instance = new PositionReplay();
		}
			
		return instance;
	}

	/**
	 * Only one worker thread is started while the replay flag is set. A thread that stop() has
	 * dropped, or that start() has replaced, ends at its next record.
	 */
	synchronized void start() {
		if(!replay) {
			replay = true;
			thread = new Thread(new PositionReplay.Replay());
			thread.start();
		}
	}

	synchronized void stop() {
		if(replay)
			replay = false;
		thread = null;
	}

	/**
	 * These texts are used in alerts. When they are null, the built-in English texts are shown
	 * instead.
	 */
	static void setText(String fileReading, String fileFormat) {
		problemReading = fileReading;
		problemFormat = fileFormat;
	}
	
	class Replay implements Runnable {
		// note input array must be well-formed
		private synchronized int getIndexByTag(String[] fields, String tag) {
			// Returns the index of the last tag that contains the given tag, ignoring case, or -1
			// if none does. Entries must not be null.
			int index = -1;

			if(fields != null && tag != null && !tag.isEmpty())
				for(int i = 0; i < fields.length; i++)
					if(fields[i].toLowerCase().contains(tag.toLowerCase()))
						index = i;

			return index;
		}

		private synchronized void replayLine(String fileLine, boolean firstline) throws Exception {
			String[] fieldTags = null;
			String[] fieldStrings = null;
			
			LinkedList<String> tagList;
			LinkedList<String> valueList;


			if(fileLine != null && !fileLine.isEmpty()) {
				// The format is taken from the first non-empty line and kept for every later line
				// until setFile() resets it.
				if(PositionReplay.this.dataFormat == TextFileFormat.FileFormat.UNKNOWN) {
					// get the data format
					PositionReplay.this.dataFormat = TextFileFormat.getFileType(fileLine);
				}
				
				if(PositionReplay.this.dataFormat == TextFileFormat.FileFormat.XML) {
					tagList = XMLUtils.getTagStringList(fileLine);
					valueList = XMLUtils.getValueStringList(fileLine);

					// Tags and values are used only when the lists have the same size, so that
					// index i pairs a tag with its value. Any other line is skipped without
					// notice.
					if(tagList != null && valueList != null && (tagList.size() == valueList.size())) {
						// put the tags and values in the arrays
						fieldTags = tagList.toArray(new String[tagList.size()]);
						fieldStrings = valueList.toArray(new String[valueList.size()]);
					}
				}
				else if(PositionReplay.this.dataFormat == TextFileFormat.FileFormat.JSON) {
					tagList = JSONUtils.getTagStringList(fileLine);
					valueList = JSONUtils.getValueStringList(fileLine);

					if(tagList != null && valueList != null && (tagList.size() == valueList.size())) {
						// put the tags and values in the arrays
						fieldTags = tagList.toArray(new String[tagList.size()]);
						fieldStrings = valueList.toArray(new String[valueList.size()]);
					}
				}

				if(fieldTags != null && fieldStrings != null) {
					
					int iLatitude = getIndexByTag(fieldTags, "latitude");
					int iLongitude = getIndexByTag(fieldTags, "longitude");
					int iAltitude = getIndexByTag(fieldTags, "altitude");
					int iHeading = getIndexByTag(fieldTags, "heading");
					int iPitch = getIndexByTag(fieldTags, "pitch");
					int iRoll = getIndexByTag(fieldTags, "roll");
					int iAccuracy = getIndexByTag(fieldTags, "accuracy");
					int iSpeed = getIndexByTag(fieldTags, "speed");
					int iNumSatellites = getIndexByTag(fieldTags, "numsatellites");
					
					// Latitude, longitude and heading are required. A line missing any of them
					// raises an alert and is skipped without the one-second delay.
					if(iLatitude == -1 || iLongitude == -1 || iHeading == -1) {
						AndroidUtils.getInstance().displayAlertMsg((problemFormat!=null?problemFormat:"Problem with replay file format"),true);
					}
					else {
						// fields found well formed data, process gpsData
						PositionReplay.this.gpsPosition.latitude = Geodetic.s2lat(fieldStrings[iLatitude], true);
						PositionReplay.this.gpsPosition.longitude = Geodetic.s2lon(fieldStrings[iLongitude], true);
						PositionReplay.this.gpsPosition.altitude = (iAltitude != -1 ? Maths.s2d(fieldStrings[iAltitude], true) : 0.0);
						PositionReplay.this.hpr.heading = Maths.s2d(fieldStrings[iHeading], true);
						PositionReplay.this.hpr.pitch = (iPitch != -1 ? Maths.s2d(fieldStrings[iPitch], true) : 0.0);
						PositionReplay.this.hpr.roll = (iRoll != -1 ? Maths.s2d(fieldStrings[iRoll], true) : 0.0);
						// A missing accuracy gives 0.0, not the initial 1.0.
						PositionReplay.this.gpsAccuracy = (iAccuracy != -1 ? Maths.s2d(fieldStrings[iAccuracy], true) : 0.0); 
						PositionReplay.this.gpsSpeed = (iSpeed != -1 ? Maths.s2d(fieldStrings[iSpeed], true) : 0.0); 
						// A count that is not an integer throws here, which ends the whole replay
						// through the catch in run().
						PositionReplay.this.gpsNumSat = (iNumSatellites != -1 ? Integer.parseInt(fieldStrings[iNumSatellites]): 0); 
						
						
						// slow down the replay
						try {
							// Records are paced at one per second of real time; timestamps in the
							// file are not used.
							Thread.sleep(1000);
						}
						catch(Exception e) {
							// ignore
						}

						// The UI thread gets this record's own values: the fields hold the next one
						// by the time it runs.
						final GeogPosition position = new GeogPosition(gpsPosition.latitude, gpsPosition.longitude, gpsPosition.altitude);
						final HPR attitude = new HPR(hpr.heading, hpr.pitch, hpr.roll);
						final double accuracy = gpsAccuracy, speed = gpsSpeed;
						final int numSat = gpsNumSat;

						// A stopped replay sends nothing more; one started again goes on in the new thread only.
				        if(delegate != null && thread == Thread.currentThread()) {							
				        	// Availability is announced only for the first line after the file is
				        	// opened.
				        	if(firstline) {
				        		AndroidUtils.getInstance().getActivity().runOnUiThread(new Runnable() {
									public void run() {
										// run this piece of code on UI thread
										if(delegate != null)										
											delegate.onPositionAvailableNotification(true, true);
									}
								});
				        	}

							// Attitude is sent only when the line has both pitch and roll, and before the
							// position, so that the position is shown and logged with its own attitude.
							if((iPitch != -1) && (iRoll != -1) ) {
								// pitch and roll changed
								AndroidUtils.getInstance().getActivity().runOnUiThread(new Runnable() {
									public void run() {
										// run this piece of code on UI thread
										if(delegate != null)										
											delegate.onHPRChangedNotification(
												attitude.heading, 
												attitude.pitch, 
												attitude.roll);
									}
								});
							}

							// position changed
							AndroidUtils.getInstance().getActivity().runOnUiThread(new Runnable() {
								public void run() {
										// run this piece of code on UI thread
									if(delegate != null)										
										delegate.onPositionChangedNotification(
												(new Date()), 
												position.latitude, 
												position.longitude, 
												position.altitude, 
												accuracy, 
												speed, 
												attitude.heading, 
												numSat);
								}
							});
						}
					}
				}
			}
		}
		
		public void run() {
			File file = null;
			BufferedReader reader = null;
			String fileLine;
			boolean firstLine = true;
			
			// The file is opened from the data directory, every line is replayed once, and then
			// replay ends. Any exception shows an alert and also ends it.
			while(replay) {
				try {
					if((file == null)) {
						// open the replay file
						file = new File(AndroidUtils.getInstance().getDataDir(), fileName);
						reader = new BufferedReader(new FileReader(file));
						firstLine = true;
					}
						
					if((file != null) && (reader != null)) {
						while (thread == Thread.currentThread() && (fileLine = reader.readLine()) != null) {
							// firstLine is true only for the first line read after opening.
							replayLine(fileLine, firstLine);
							firstLine = false;
						}
						
						reader.close();
						replay = false;
					}
					else {
						// error opening replay file - stop replay and inform user
						AndroidUtils.getInstance().displayAlertMsg((problemReading!=null?problemReading:"Problem reading replay file"),true);
						replay = false;
					}
				}
				catch (Exception e) {
					AndroidUtils.getInstance().displayAlertMsg((problemReading!=null?problemReading:"Problem reading replay file"),true);
					try {
						if(reader != null) reader.close();
					}
					catch (Exception ignore) {
					}
					replay = false;
				}
			}
		}
	}
}
