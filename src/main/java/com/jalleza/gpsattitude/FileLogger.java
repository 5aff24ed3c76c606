package com.jalleza.gpsattitude;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

// The file logger class provides a way to log data to a file
// The class is implemented as a singleton so that we do not open another file instance if
// there is already one open
public class FileLogger {
	private static FileLogger mgr;
	// Messages used to indicate problems with the log file
	private static String problemCreatingDir = null;
	private static String problemCreatingFile = null;
	private static String problemWriting = null;
	private static String problemClosing = null;

	/**
	 * Day the open file was started; null while no file is open.
	 */
	private Date date = null;
	// Date format, for filenames
	private SimpleDateFormat dateFormat = null;
	private SimpleDateFormat dateTimeFormat = null;
	// Whether we are using UTC time or local time
	private boolean inUTC = false;
	// File
	private File file = null;
	/**
	 * Non-null exactly while file is non-null.
	 */
	private OutputStreamWriter writer = null;
	// Log file name
	private String name = null;
	private String dataSetName = null;
	private String logDir = null;
	private String logFile = null;
	// This is the number of days to keep files for
	private int maxDays = 0;
	// This is the number of lines that we have written to the file (since we opened it)
	private int numLines = 0;

	private FileLogger() {
		maxDays = 1;
		dateFormat = new SimpleDateFormat();
		dateFormat.applyPattern("yyyyMMdd");
		dateTimeFormat = new SimpleDateFormat();
		dateTimeFormat.applyPattern("yyyyMMddHHmmss");
		if (!createLogDir()) {
			AndroidUtils.getInstance().displayAlertMsg(problemCreatingDir != null ? problemCreatingDir :
					"Problem creating log file directory", true);
		}
	}

	// Get number of lines written so far
	int getNumLines() {
		return numLines;
	}

	// Log data to the file, with the extension specified
	// We assume that the last line logged has a CR/LF at the end, so if the line we add is not terminated
	// with one then we add one
	synchronized void logData(String fileData, String ext) {
		if (file != null) {
			// Check if the date has changed
			String dateStr = dateFormat.format(date);
			Date currDate = new Date();
			String currDateStr = dateFormat.format(currDate);
			if (dateStr.compareTo(currDateStr) != 0) {
				closeFile();
				startRemovingLogFiles();
			}
		}
		if (file == null) {
			StringBuffer sbFileName = new StringBuffer();
			date = new Date();
			// E.g. name "gps", data set "run" and ext "csv" give
			// <logDir>/gps_run_<yyyyMMddHHmmss>.csv.
			sbFileName.append(logDir + File.separator);
			if (name != null) {
				sbFileName.append(name + "_");
			}
			if (dataSetName != null) {
				sbFileName.append(dataSetName + "_");
			}
			sbFileName.append(dateTimeFormat.format(date));
			// ext must be non-empty, or charAt(0) throws.
			if (ext.charAt(0) != '.') {
				sbFileName.append(".");
			}
			sbFileName.append(ext);
			try {
				logFile = sbFileName.toString();
				file = new File(logFile);
				file.createNewFile();
				// false means readable by all users, not just the owner.
				file.setReadable(true, false);
				// false truncates, so every open starts an empty file.
				writer = new OutputStreamWriter(new FileOutputStream(file, false));
			} catch (IOException e) {
				// Left null so the next call tries to open a file again.
				file = null;
				AndroidUtils.getInstance().displayAlertMsg(problemCreatingFile != null ? problemCreatingFile :
						"Problem creating log file", true);
			}
		}
		if (file != null) {
			try {
				// Nothing is flushed here; output may stay buffered until closeFile.
				writer.write(fileData);
				if (!fileData.endsWith("\n")) {
					writer.write('\n');
				}
				// Counts calls, not the newlines inside fileData.
				numLines++;
			} catch (IOException e) {
				AndroidUtils.getInstance().displayAlertMsg(problemWriting != null ? problemWriting :
						"Problem writing to log file", true);
			}
		}
	}

	// Close the log file if it is open
	synchronized void closeFile() {
		if (file != null) {
			try {
				writer.close();
			} catch (Exception e) {
				AndroidUtils.getInstance().displayAlertMsg(problemClosing != null ? problemClosing :
						"Problem closing log file", true);
			}
			// Clearing these makes the next logData open a new file and restart the line count at
			// 0.
			logFile = null;
			date = null;
			writer = null;
			file = null;
			numLines = 0;
		}
	}

	// Set the prefix used for the logfiles
	// If the prefix changes if a previous file is open then we need to close it and open a new file
	// with the new name
	synchronized void setName(String newName) {
		// Setting the same name keeps the current file open. A different name takes effect when
		// the next file is opened.
		if ((name == null) || (name.compareTo(newName) != 0)) {
			name = newName;
			closeFile();
		}
	}

	synchronized void setDataSetName(String name) {
		if ((dataSetName == null) || (dataSetName.compareTo(name) != 0)) {
			dataSetName = name;
			closeFile();
		}
	}

	/**
	 * Not synchronized; used by the next cleanup run.
	 */
	void setMaxDays(int days) {
		maxDays = days;
	}

	// Remove log files older than maxDays
	// This is done in a thread
	private void removeLogFiles() {
		FileUtils.removeFilesOlderThan(logDir, maxDays, inUTC);
	}

	// Start to remove the old log files
	void startRemovingLogFiles() {
		// Each call starts a new thread that runs alongside logging, without holding this object's
		// lock.
		new Thread(new Runnable() {
			@Override
			public void run() {
				removeLogFiles();
			}
		}).start();
	}

	// Get the log dir path
	String getLogDir() {return logDir;}

	// Get the log file path
	// This can be null if the file has not been opened or it has been closed
	String getLogFile() {return logFile;}

	// Create the log dir
	// If the directory already exists we assume that it has already been created successfully
	private boolean createLogDir() {
		boolean success = false;
		try {
			File filesDir = AndroidUtils.getInstance().getDataDir();
			// mkDirs() returns false if the directory already exists
			if (filesDir.exists()) {
				logDir = filesDir.getPath();
				success = true;
			} else {
				success = filesDir.mkdirs();
				if (success) {
					logDir = filesDir.getPath();
				}
			}
		} catch (Exception e) {
		}
		return success;
	}

	// Manager method to ensure we always use the same logger
	static synchronized FileLogger getInstance() {
		// Synchronized so concurrent first calls still create only one logger.
		if (mgr == null) {
			mgr = new FileLogger();
		}
		return mgr;
	}

	// Use UTC time when creating log files instead of local time
	// Set the dateFormat and dateTimeFormat to be UTC as well
	protected void useUTC() {
		inUTC = true;
		// Affects file names and day rollover from the next format call on.
		dateFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
		dateTimeFormat.setTimeZone(TimeZone.getTimeZone("gmt"));
	}

	static void setText(String dirCreate, String fileCreate, String writ, String closeProb) {
		problemCreatingDir = dirCreate;
		problemCreatingFile = fileCreate;
		problemWriting = writ;
		problemClosing = closeProb;
	}
}
