package com.jalleza.gpsattitude;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Main activity. It shows live position rows above a plan plot of logged fixes, with a button that
 * toggles logging. Position callbacks arrive here through PositionDelegate.
 */
public class DataScreen extends Screen implements PositionDelegate
{
	/**
	 * Row ids run from 1 to 12 and are found by value, not used as array indices. E_DT_NUM_FIXES
	 * has the same value, 12, as the count below, but it is an id.
	 */
	static final int E_DT_NUM_FIXES = 12;
	static final int E_DT_NAME = 1;
	static final int E_DT_GPS_SIGNAL = 2;
	static final int E_DT_LAST_FIX = 3;
	static final int E_DT_GPS_LAT = 4;
	static final int E_DT_GPS_LON = 5;
	static final int E_DT_GPS_ALT = 6;
	static final int E_DT_GPS_ACC = 7;
	static final int E_DT_GPS_SPEED = 8;
	static final int E_DT_HEADING = 9;
	static final int E_DT_PITCH = 10;
	static final int E_DT_ROLL = 11;
	/**
	 * Capacity of the DataTypeCache. createDataTypeCache adds exactly this many rows, so a new row
	 * id needs this raised or addDataType throws IndexOutOfBoundsException.
	 */
	static final int E_DT_NUM_DATA_TYPES = 12;
	private DataView dataView = null;
	private PlanView planView = null;
	private Button logButton = null;
	
	/**
	 * The singleton setup runs only while no DataModelMgr exists. A recreated activity therefore
	 * keeps the running position sources. The text, dimensions and icons further down are set on
	 * every creation.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Initialize application data only the first time:
		if (!DataModelMgr.exists())
		{
			// Initialize AndroidUtils:
			AndroidUtils.getInstance().setAppName("GPSAttitude");
			AndroidUtils.getInstance().requestPermission("android.permission.ACCESS_COARSE_LOCATION");
			AndroidUtils.getInstance().requestPermission("android.permission.ACCESS_FINE_LOCATION");
			AndroidUtils.getInstance().requestPermission("android.permission.WRITE_EXTERNAL_STORAGE");
			AndroidUtils.getInstance().requestPermission("android.permission.READ_EXTERNAL_STORAGE");
			
			// Create our singleton objects:
			PositionMgr positionMgr = PositionMgr.getInstance();
			PositionSensor positionSensor = PositionSensor.getInstance(true);
			PositionSimulator positionSimulator = PositionSimulator.getInstance();
			PositionReplay positionReplay = PositionReplay.getInstance();
			// Creating DataModelMgr here makes exists() true, so later creations skip this block.
			DataModelMgr dataModelMgr = DataModelMgr.getInstance();
			
			// Set up the position manager delegates:
			positionMgr.setActivity(this);
			positionMgr.hprDelegate = new HPRSmoother(10);
			positionMgr.configDelegate = dataModelMgr;
			positionMgr.tcpClientDelegate =
				new TCPSendClient(
					dataModelMgr.getTCPAddress(),
					Maths.s2i(dataModelMgr.getTCPPort(), false),
					0);
			// createScreen gives this cache to the plan plot and handleClick clears it when
			// logging starts, so it must be set before createScreen runs.
			positionMgr.positionCacheDelegate = new CoordinateCache(500, CoordinateCache.CoordTransformation.GEOG_UTM);
			
			// Set up the remaining delegates:
			AndroidUtils.getInstance().setActivityDelegate = positionMgr;
			AndroidUtils.getInstance().exitAppDelegate = dataModelMgr;
			AndroidUtils.getInstance().appStateDelegate = dataModelMgr;
			ValueListAdapter.dataDelegate = dataModelMgr;
			
			// Set the values of the objects we just created:
			positionSimulator.setHeading(Maths.s2d(
				dataModelMgr.getStringValue(DataModelMgr.E_DT_SIM_HDG), false));
			positionSimulator.setSpeed(Maths.s2d(
				dataModelMgr.getStringValue(DataModelMgr.E_DT_SIM_SPEED), false));
			positionReplay.setFile(dataModelMgr.getStringValue(DataModelMgr.E_DT_REPLAY_DATA_FILE));
			
			// Start listening for position changes:
			if (dataModelMgr.getBooleanValue(DataModelMgr.E_DT_READ_SENSORS) ||
				dataModelMgr.getBooleanValue(DataModelMgr.E_DT_HEADING_VIA_KEYBOARD))
			{
				positionSimulator.delegate = null;
				positionSimulator.stop();
				positionReplay.delegate = null;
				positionReplay.stop();
				positionSensor.delegate = positionMgr;
				positionSensor.start();
			}
			else if (dataModelMgr.getBooleanValue(DataModelMgr.E_DT_SIM))
			{
				positionSensor.delegate = null;
				positionSensor.stop();
				positionReplay.delegate = null;
				positionReplay.stop();
				positionSimulator.delegate = positionMgr;
				positionSimulator.start();
			}
			else if (dataModelMgr.getBooleanValue(DataModelMgr.E_DT_REPLAY_DATA))
			{
				positionSensor.delegate = null;
				positionSensor.stop();
				positionSimulator.delegate = null;
				positionSimulator.stop();
				positionReplay.delegate = positionMgr;
				positionReplay.start();
			}
			
			// Set up requested text for all the given objects:
			PositionSensor.getInstance(true).setText(
				getResources().getString(R.string.gps_not_enabled),		//gpsNotEnabled
				getResources().getString(R.string.gps_not_avail),		//gpsNotAvailable
				getResources().getString(R.string.hpr_not_avail), 		//hprNotAvailable
				getResources().getString(R.string.no_gps));				//noGPS
			
			PositionReplay.setText(
				getResources().getString(R.string.replay_read_error), 	//positionReadError
				getResources().getString(R.string.replay_format_error));//formatError
			
			PositionMgr.setText(
				getResources().getString(R.string.gps_avail), 			//gpsAvail
				getResources().getString(R.string.gps_not_avail));		//gpsNotAvail
			
			FileLogger.setText(
				getResources().getString(R.string.log_dir_error), 		//logDirError
				getResources().getString(R.string.log_file_create_error),//logFileCreateError
				getResources().getString(R.string.log_file_write_error), //logFileWriteError
				getResources().getString(R.string.log_file_close_error));//logFileCloseError
			
			TCPSendClient.setText(
				getResources().getString(R.string.tcp_write_error));	 //errorText
		}
		
		// Always set up text and icons for ValueScreen objects:
		ValueScreen.setDims(
			getResources().getDimension(R.dimen.vs_value_text_size),
			getResources().getDimensionPixelSize(R.dimen.vs_value_x_margin),
			getResources().getDimensionPixelSize(R.dimen.vs_value_y_margin),
			getResources().getDimensionPixelSize(R.dimen.vs_list_height));
		ValueScreen.setText(
			getResources().getString(R.string.edit),
			getResources().getString(R.string.exit),
			getResources().getString(R.string.invalid_value));
		ValueScreen.setIcons(
			getResources().getDrawable(R.mipmap.ic_action_edit),
			getResources().getDrawable(R.mipmap.ic_action_done),
			getResources().getDrawable(R.mipmap.ic_action_delete));
		
		// Set up text size and text/scale margins for the class Scale:
		Scale.setDims(
			getResources().getDimension(R.dimen.scale_text_size),
			getResources().getDimensionPixelSize(R.dimen.scale_margin));
		
		// Set up margins, text margins and divider height for the DataView object:
		DataView.setDims(
			getResources().getDimensionPixelSize(R.dimen.dv_horizontal_margin),
			getResources().getDimensionPixelSize(R.dimen.dv_vertical_margin),
			getResources().getDimensionPixelSize(R.dimen.dv_text_horizontal_margin),
			getResources().getDimensionPixelSize(R.dimen.dv_divider_height));
		
		// Set up the screen:
		createScreen();
		// setScreen writes into dataView, so it must come after createScreen.
		setScreen();
		
		// Keep the screen on while in this activity:
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_data_screen, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here.
		// The action bar will automatically handle clicks on the
		// Home/Up button, so long as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		
		// Settings and exit report the item as handled. Clear and screenshot fall through to the
		// superclass result.
		if (id == R.id.settings)
		{
			startActivity(new Intent(this, SettingsScreen.class));
			return true;
		}
		else if (id == R.id.clear)
		{
			planView.clear();
		}
		else if (id == R.id.screenshot)
		{
			// The path gets a png extension. On success, #PATH# in the message resource is
			// replaced by this path.
			String szPath = AndroidUtils.getInstance().getDataFilePath("png");
			
			if (AndroidUtils.getInstance().saveScreenshot(getWindow().getDecorView().getRootView(), szPath))
			{
				String szMsg = StringUtils.substituteString(
					getResources().getString(R.string.screenshot_saved), "#PATH#", szPath);
				
				AndroidUtils.getInstance().displayAlertMsg(szMsg, false);
			}
			else
			{
				AndroidUtils.getInstance().displayAlertMsg(
					getResources().getString(R.string.screenshot_err), true);
			}
		}
		else if (id == R.id.exit)
		{
			exitApp();
			finish();
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Refresh on every start, because values can change while another screen, such as settings, is
	 * in front. E_DT_SHOW_SCALE controls scale visibility, as in createScreen.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Make sure that the current data is displayed:
		setScreen();
		planView.showScale(DataModelMgr.getInstance().getBooleanValue(DataModelMgr.E_DT_SHOW_SCALE));
		planView.showLastPoint();
	}
	
	@Override
	protected void onStop()
	{
		// Save data:
		DataModelMgr.getInstance().saveValues(false);
		
		super.onStop();
	}
	
	// Handle button click:
	void handleClick(View v)
	{
		// Only the logging button is handled. While E_DT_LOCK locks the data, logging cannot be
		// toggled and an alert is shown instead.
		DataModelMgr dataModelMgr = DataModelMgr.getInstance();
		PositionMgr positionMgr = PositionMgr.getInstance();
		
		if (v.equals(logButton))
		{
			// Check that data is not locked:
			if (!dataModelMgr.getBooleanValue(DataModelMgr.E_DT_LOCK))
			{
				// Toggle value:
				dataModelMgr.setLogDataToFile(!dataModelMgr.getLogDataToFile());
				logButton.setText(
					dataModelMgr.getLogDataToFile() ? R.string.stop_logging : R.string.start_logging);
				
				// Starting a new log resets the fix number, the coordinate cache, the plan and the
				// logged-fix counter, so the plot and the count cover only this log. Stopping
				// closes the log file.
				if (dataModelMgr.getLogDataToFile())
				{
					// Clear all old fixes:
					String szMsg = StringUtils.substituteString(
						getResources().getString(R.string.logging_to),
						"#PATH#",
						FileLogger.getInstance().getLogDir());
					
					AndroidUtils.getInstance().displayAlertMsg(szMsg, false);
					positionMgr.setFixNumber(0);
					positionMgr.resetGPSFixDateTime();
					
					if (positionMgr.positionCacheDelegate != null)
						positionMgr.positionCacheDelegate.clear();
					
					planView.clear();
					positionMgr.resetNumFixesLogged();
					setScreen();
				}
				else
					FileLogger.getInstance().closeFile();
			}
			else
				AndroidUtils.getInstance().displayAlertMsg(R.string.locked, true);
		}
	}
	
	// Set up the data screen:
	synchronized DataTypeCache createDataTypeCache()
	{
		// Index order is insertion order, which the ByIndex accessors expose. Every row starts
		// with the "unknown" string as its null value.
		DataTypeCache dataTypeCache = new DataTypeCache(E_DT_NUM_DATA_TYPES);
		Resources res = AndroidUtils.getInstance().getActivity().getResources();
		String szNA = res.getString(R.string.unknown);
		
		// Create internal cache of data types:
		dataTypeCache.addDataType(E_DT_NAME, res.getString(R.string.name), szNA, true);
		dataTypeCache.addDataType(E_DT_GPS_SIGNAL, res.getString(R.string.gps_status), szNA, false);
		dataTypeCache.addDataType(E_DT_LAST_FIX, res.getString(R.string.gps_last_fix), szNA, true);
		dataTypeCache.addDataType(E_DT_GPS_LAT, res.getString(R.string.latitude), szNA, false);
		dataTypeCache.addDataType(E_DT_GPS_LON, res.getString(R.string.longitude), szNA, false);
		dataTypeCache.addDataType(E_DT_GPS_ALT, res.getString(R.string.altitude), szNA, true);
		dataTypeCache.addDataType(E_DT_GPS_ACC, res.getString(R.string.gps_accuracy), szNA, false);
		dataTypeCache.addDataType(E_DT_GPS_SPEED, res.getString(R.string.gps_speed), szNA, true);
		dataTypeCache.addDataType(E_DT_HEADING, res.getString(R.string.heading), szNA, false);
		dataTypeCache.addDataType(E_DT_PITCH, res.getString(R.string.pitch), szNA, false);
		dataTypeCache.addDataType(E_DT_ROLL, res.getString(R.string.roll), szNA, true);
		dataTypeCache.addDataType(E_DT_NUM_FIXES, res.getString(R.string.num_fixes), szNA, true);
		
		return dataTypeCache;
	}
	
	void createScreen()
	{
		DataModelMgr dataModelMgr = DataModelMgr.getInstance();
		LinearLayout layout = new LinearLayout(this);
		LinearLayout buttonLayout;
		
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.BLACK);
		
		// Create the data view and fill it with data items:
		dataView = new DataView(this, createDataTypeCache());
		layout.addView(dataView);
		dataView.createRows(this);
		
		// Create a view for all our plotting needs:
		planView = new PlanView(this, true);
		// The plot reads its points from positionCacheDelegate, so it shares the cache set up in
		// onCreate with logging and with Clear.
		planView.addPlot(
			dataModelMgr.getName(),
			GUIUtils.Symbol.CROSS,
			16,
			Color.GREEN,
			Color.RED,
			PositionMgr.getInstance().positionCacheDelegate);
		// Weight 1 gives the plan the height left between the data rows and the button bar.
		planView.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.MATCH_PARENT, 1));
		layout.addView(planView);
		planView.setText(getResources().getString(R.string.changing_scale), null);
		planView.showScale(dataModelMgr.getBooleanValue(DataModelMgr.E_DT_SHOW_SCALE));
		Scale.setDistanceUnitType(dataModelMgr.getDistanceUnitType());
		
		// Add a horizontal layout for the buttons:
		buttonLayout = new LinearLayout(this);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setLayoutParams(
			new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(buttonLayout);
		
		// Create the "logging" button
		logButton = new Button(this);
		logButton.setTextAppearance(this, R.style.Button);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		logButton.setTextColor(Color.BLACK);
		logButton.setBackgroundColor(Color.GREEN);
		// getDimension already returns pixels, so the size is passed as COMPLEX_UNIT_PX to avoid
		// scaling it a second time.
		logButton.setTextSize(
			TypedValue.COMPLEX_UNIT_PX,
			getResources().getDimension(R.dimen.button_text_size));
		// The label follows the stored logging state, so a recreated screen shows "stop logging"
		// while a log is running.
		logButton.setText(
			getResources().getString(dataModelMgr.getLogDataToFile() ? R.string.stop_logging : R.string.start_logging));
		logButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				handleClick(v);
			}
		});
		buttonLayout.addView(logButton, lp);
		
		setContentView(layout);
	}
	
	/**
	 * Updates views, so it must run on the UI thread; the position callbacks post it there.
	 * Offset, DMS and HPR correction settings are read on every call, so changes show at the next
	 * refresh.
	 */
	synchronized void setScreen()
	{
		DataModelMgr dataModelMgr = DataModelMgr.getInstance();
		PositionMgr positionMgr = PositionMgr.getInstance();
		
		dataView.setRowValue(E_DT_NAME, dataModelMgr.getName());
		dataView.setRowValue(E_DT_GPS_SIGNAL, AndroidUtils.getInstance().getActivity().getResources().getString(positionMgr.gpsOK ? R.string.ok : R.string.none));
		dataView.setRowValue(E_DT_LAST_FIX, positionMgr.getGPSFixDateTime());
		dataView.setRowValue(E_DT_GPS_LAT, positionMgr.getLatitude(dataModelMgr.getOffsetPosition(), dataModelMgr.getDMS()));
		dataView.setRowValue(E_DT_GPS_LON, positionMgr.getLongitude(dataModelMgr.getOffsetPosition(), dataModelMgr.getDMS()));
		dataView.setRowValue(E_DT_GPS_ALT, positionMgr.getAltitude(dataModelMgr.getOffsetPosition()));
		dataView.setRowValue(E_DT_GPS_ACC, positionMgr.getAccuracy());
		dataView.setRowValue(E_DT_GPS_SPEED, positionMgr.getSpeed());
		dataView.setRowValue(E_DT_HEADING, positionMgr.getHeading(dataModelMgr.getHPRCorrection()));
		dataView.setRowValue(E_DT_PITCH, positionMgr.getPitch(dataModelMgr.getHPRCorrection()));
		dataView.setRowValue(E_DT_ROLL, positionMgr.getRoll(dataModelMgr.getHPRCorrection()));
		dataView.setRowValue(E_DT_NUM_FIXES, Integer.toString(positionMgr.getNumFixesLogged()));
	}
	
	// Position change notification:
	public void onPositionChangedNotification()
	{
		// This is a worker thread; run setScreen in the UI thread:
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				setScreen();
			}
		});
	}
	
	public void onPositionAvailableNotification(boolean gpsOK)
	{
		// This is a worker thread; run setScreen in the UI thread:
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				setScreen();
			}
		});
	}
	
	// Position logging notification:
	public synchronized void onPositionLoggedNotification(double latitude, double longitude)
	{
		// Show position on the plan:
		Coordinate utmPosition = Geodetic.geogToUTM(latitude, longitude);
		
		planView.showPoint(utmPosition.x, utmPosition.y);
		dataView.setRowValue(E_DT_NUM_FIXES, Integer.toString(PositionMgr.getInstance().getNumFixesLogged()));
	}
}
