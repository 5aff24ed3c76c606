package com.jalleza.gpsattitude;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.text.TextUtilsCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Utilities class for features used by the app in running on Android. */
public class AndroidUtils
{
    /**
     * Shared instance returned by getInstance. The delegate fields are package-visible and each
     * may be null; every call through them checks for null first.
     */
    static AndroidUtils singleInstance=null;
    String appName=null;
    SetActivityDelegate setActivityDelegate=null;
    ExitAppDelegate exitAppDelegate=null;
    AppStateDelegate appStateDelegate=null;
    private Activity activity=null;
    private int numActivities=0;
    private Class<?> parentActivityClass=null;
    private final String unknown="unknown";
    private DisplayMetrics dm=null;
    private int resID=0;
    private String msg=null;
    
    /** Minimal constructor. */
    public AndroidUtils()
    {
    }
    
    /** Set the app name (no spaces).
     * @param name - The name.
     */
    protected void setAppName(String name)
    {
    	appName=name;
    }
    
    /** Get the app name.
     * @return The name.
     */
    protected String getAppName()
    {
    	return appName;
    }
    
    /** Save the activity being run by the app and pass it on to the set-activity delegate, if any.
     * @param a
     */
    protected synchronized void setActivity(Activity a)
    {
        activity=a;
        // Clearing the cached metrics makes pixelsToMm re-read them from the new activity.
        dm=null;
        if (setActivityDelegate!=null)
        	setActivityDelegate.setActivity(a);
    }
    
    /** Get the current activity for the app.
     * @return The current activity.
     */
    protected synchronized Activity getActivity()
    {
        return activity;
    }
    
    /** Save the activity configured to be run by default.
     * @param c
     */
    protected synchronized void setParentActivityClass(Class<?> c)
    {
    	parentActivityClass=c;
    }
    
    /** Get the Activity configured to be run by default.
     * @return The class.
     */
    protected synchronized Class<?> getParentActivityClass()
    {
    	return parentActivityClass;
    }

    /** Request a dangerous permission.
	 * @param permString - The name of the permission - e.g. Manifest.permission.WRITE_EXTERNAL_STORAGE
	 */
	protected void requestPermission(String permString)
	{	if (activity!=null)
			if (ContextCompat.checkSelfPermission(activity,permString)!=PackageManager.PERMISSION_GRANTED)	//	If the app doesn't have the required permission 
        		ActivityCompat.requestPermissions(activity,new String[]{permString},1);                      //	Android throws up a dialog for this call, but can continue in its own time
	}
    
	/** Check if the app already has a dangerous permission.
	 * @param permString - The name of the permission - e.g. Manifest.permission.WRITE_EXTERNAL_STORAGE
	 * @return True if the permission has been granted, false otherwise.
	 */
	protected boolean hasPermission(String permString)
	{	return (activity!=null && ContextCompat.checkSelfPermission(activity,permString)==PackageManager.PERMISSION_GRANTED);
	}

    /** Get the phone's serial number.
     * @return The serial number if available, a dummy one otherwise.
     */
    protected String getSerialNumber()
    {	try
    	{	Class<?> systemProperties =Class.forName("android.os.SystemProperties");
    		// SystemProperties.get is static, so the receiver passed to invoke is ignored. Any
    		// reflection failure drops to the catch and returns "000".
    		Method method=systemProperties.getMethod("get", new Class<?>[]{String.class});
    		// Sources are tried in this order, each only while the result so far is empty or
    		// "unknown".
    		String sn=(String)method.invoke(systemProperties, new Object[]{"gsm.sn1"});
        	if (sn.equals("")||sn.equals(unknown))
        		sn=(String)method.invoke(systemProperties, new Object[]{"ril.serialnumber"});
        	if (sn.equals("")||sn.equals(unknown))
        		sn=(String)method.invoke(systemProperties, new Object[]{"ro.serialno"});
        	if (sn.equals("")||sn.equals(unknown))
        		sn=(String)method.invoke(systemProperties, new Object[]{"sys.serialnumber"});
        	if (sn.equals("")||sn.equals(unknown))
        		sn=Build.SERIAL;
        	// When every source is blank, "00" is returned, which differs from the "000" returned
        	// when the lookup throws.
        	if (sn.equals("")||sn.equals(unknown))
        		sn="00";
        	return sn;
    	}
    	catch (Exception e) 
    	{	e.printStackTrace();
    	}
    	return "000";
    }

    /** Check if the current thread is the UI thread.
     * @return True if it is, false otherwise.
     */
    protected boolean onUIThread()
	{
		return Looper.getMainLooper().getThread()==Thread.currentThread();
	}

	/** Look up the text for a string resource whose name is derived from the input (lower case, ' ', '-' and '/' replaced by '_', '&' replaced by 'n'). If the string cannot be found, the input String is returned.
	 * @param name - The name.
	 * @return The string or the input text if the name is not found.
	 */
	protected String translateString(String name)
	{
		String rc=null;
		if (name!=null && activity!=null)
		{
			try
			{	String tmp=name.toLowerCase();
				tmp=tmp.replace(' ','_');
				tmp=tmp.replace('-','_');
				tmp=tmp.replace('/','_');
				tmp=tmp.replace('&','n');
				// getIdentifier returns 0 when no such resource exists, leaving rc null.
				int resId=activity.getResources().getIdentifier(tmp,"string",activity.getPackageName());
				if (resId!=0)
					rc=activity.getString(resId);
			}
			catch (Exception e){} 
		}
		// Any miss returns the input unchanged, so null in gives null out, and callers get
		// untranslated text rather than an error.
		return rc==null?name:rc;
	}
	
	/** Check if the user is running Android in LTR (Left to Right) mode. 
	 * @return True if it is, false otherwise.
	 */
	protected boolean UIisLTR()
	{
		// Layout direction 0 is left-to-right; right-to-left locales give 1.
		return (TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault())==0);
	}
	
	/** Enable or disable a button and set its text colour to match.
	 * @param but - The button.
	 * @param enabled - True if the button is to be enabled, false otherwise.
	 */
	protected void setButtonEnabled(Button but, boolean enabled)
	{	but.setEnabled(enabled);
		// The colours are fixed and don't follow the theme.
		but.setTextColor(enabled?Color.BLACK:Color.GRAY);
	}

	/** Hide the on-screen keyboard if visible. */
	protected void hideKeyboard()
	{	if (activity!=null)
		{	View view=activity.getCurrentFocus();
			// With nothing focused, the keyboard is left as it is.
			if (view!=null)
			{	InputMethodManager inputManager=(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(view.getWindowToken(),0);
			}
		}
	}
	
	/** Display an alert message given its resource ID.
	 * @param resId - The ID of the String to be displayed.
	 * @param isShort - True to display the message for just a few seconds, false for a long time.
	 */
	protected synchronized void displayAlertMsg(int resId, boolean isShort)
	{
		if (activity!=null)
		{
			if (isShort)
			{	if (onUIThread())
					Toast.makeText(activity,resId,Toast.LENGTH_SHORT).show();
				else
				{	resID=resId;
					// The Runnable shows the ID given to this call, so a later call can't change it
					// before it runs on the UI thread.
					activity.runOnUiThread(new Runnable()
					{	@Override
						public void run()
						{	Toast.makeText(activity,resId,Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
			else
			if (onUIThread())
				Toast.makeText(activity,resId,Toast.LENGTH_LONG).show();
			else
			{	resID=resId;
				activity.runOnUiThread(new Runnable()
				{	@Override
					public void run()
					{	Toast.makeText(activity,resId,Toast.LENGTH_LONG).show();
					}
				});
			}
		}
	}
	
	/** Display an alert message.
	 * @param m - The message.
	 * @param isShort - True to display the message for just a few seconds, false for a long time.
	 */
	protected synchronized void displayAlertMsg(String m, boolean isShort)
	{
		if (activity!=null)
		{
			// Translation happens before the null check, so a null message shows nothing.
			m=translateString(m);			
			if (m!=null)
			{	msg=m;
				final String text=m;
				// As with resId, the posted Runnable shows this call's message, not msg when it runs.
				if (isShort)
				{	if (onUIThread())
						Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show();
					else
						activity.runOnUiThread(new Runnable()
						{	@Override
							public void run()
							{	Toast.makeText(activity,text,Toast.LENGTH_SHORT).show();
							}
						});
				}
				else
				if (onUIThread())
					Toast.makeText(activity,msg,Toast.LENGTH_LONG).show();
				else
					activity.runOnUiThread(new Runnable()
					{	@Override
						public void run()
						{	Toast.makeText(activity,text,Toast.LENGTH_LONG).show();
						}
					});
			}
		}
	}

	/** Get the app version.
	 * @return The version string or null if the version cannot be found.
	 */
    protected String getAppVersion()
    {	String rc=null;
    	// With no activity, the resulting exception is swallowed and null is returned.
    	try
    	{	rc=activity.getPackageManager().getPackageInfo(activity.getPackageName(),0).versionName;
    	}
		catch (Exception e){}
		return rc;
    }

	/** Get the folder used to store the app data.
	 * @return The directory or null if it cannot be found or created.
	 */
    protected File getDataDir()
    {
    	File dataDir=null;
    	// App-specific external storage is tried first. A missing folder is created, and failure
    	// to create it falls through to the hand-built path below.
    	try
    	{	dataDir=activity.getExternalFilesDir("data");
    		if (dataDir!=null)
    		{	if (!dataDir.exists())
    				if (!dataDir.mkdirs())
    					dataDir=null;
    		}
    	} 
        catch (Exception e)
        {	dataDir=null;
        } 
    	if (dataDir==null)							//	If the location cannot be created or written to
    		try
    		{	dataDir=new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/"+activity.getPackageName()+"/data");	
    			// Null when this folder also can't be created, so callers must handle a null
    			// directory.
    			if (!dataDir.exists())
    				if (!dataDir.mkdirs())
    					dataDir=null;
    		}
            catch (Exception e)
            {	dataDir=null;
            }
    	return dataDir;
    }
    
	/** Get the absolute path to a time-stamped file in the folder used to store the app data.
	 * @param suffix - A string characterising the file, which can have a suffix of the form '.<chars>'.
	 * @param gmt - If true, the yyyyMMddHHmmss time stamp is expressed in the GMT time zone instead of the local time zone.
	 * @return The absolute path.
	 */
    protected String getDataFilePath(String suffix, boolean gmt)
    {
    	File file=null;
        // The 14-digit yyyyMMddHHmmss stamp sorts in time order as text. Files made within the
        // same second get the same name.
        SimpleDateFormat sdf=new SimpleDateFormat();
        sdf.applyPattern("yyyyMMddHHmmss");
        if (gmt)
        	sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        StringBuffer sb=new StringBuffer(sdf.format(new Date()));
    	// Example: suffix "csv" or ".csv" both give "<stamp>.csv". Null or empty gives just the
    	// stamp.
    	if (suffix!=null && !suffix.isEmpty())
    	{	if (suffix.charAt(0)!='.')
    			sb.append('.');
    		sb.append(suffix);
    	}
    	// If getDataDir returns null, File treats the name as relative, and getAbsolutePath
    	// resolves it against the working directory.
    	file=new File(getDataDir(),sb.toString());
		return file.getAbsolutePath();
    }
    
    /** Get the absolute path to a time-stamped file in the folder used to store the app data, using the local time zone.
	 * @param qual - A string characterising the file (null/empty strings give just the time stamp), which can have a suffix of the form '.<chars>'.
     * @return The absolute path.
     */
    protected String getDataFilePath(String qual)
    {	return getDataFilePath(qual,false);
    }

    /** Get the absolute path to a file in the folder used to store the app data.
	 * @param qual - The name of the file.
     * @return The absolute path or null if the name is null.
     */
    protected String getDataDirPath(String qual)
    {
    	File file=null;
    	if (qual!=null)
    		file=new File(getDataDir(),qual);
		// A null name gives null. A null data directory behaves as in getDataFilePath.
		return file==null?null:file.getAbsolutePath();
    }
    
    /** Get the screen width of the device.
     * @return The width in pixels or 0 if no activity is being managed by the app.
     */
    protected synchronized int getScreenWidthInPixels()
    {
    	int rc=0;
    	if (activity!=null)
    	{
    		DisplayMetrics metrics=new DisplayMetrics();
    		// The metrics are read fresh on every call rather than from the cached dm.
    		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    		rc=metrics.widthPixels;
    	}
    	return rc;
    }
    
    /** Convert a physical distance in pixels to mm for a device.
     * @param pixels - The number of pixels of a distance measured on the screen.
     * @return The corresponding distance in mm or 0 if no activity is being managed by the app. 
     */
    protected float pixelsToMm(float pixels)
    {
    	float mm=0;
   		if (activity!=null)
   		{
   			// dm is cached per activity and cleared by setActivity.
   			if (dm==null)
   				dm=activity.getResources().getDisplayMetrics();
    		// applyDimension for 1 mm gives pixels per mm (xdpi / 25.4). At xdpi 254 that is 10,
    		// so 50 px becomes 5 mm.
    		mm=pixels/TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,1,dm);
   		}
   		return mm;
    }
    
    /** Convert a physical distance in mm to pixels for a device.
     * @param mm - The number of mm of a distance represented on the screen.
     * @return The corresponding distance in pixels or 0 if no activity is being managed by the app. 
     */
    protected float mmToPixels(float mm)
    {
    	float px=0;
   		if (activity!=null)
   		{
   			if (dm==null)
   				dm=activity.getResources().getDisplayMetrics();
   			// This reads the display metrics directly rather than dm. At xdpi 254, 5 mm gives 50
   			// px.
   			px=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, activity.getResources().getDisplayMetrics());
   		}
   		return px;
    }

    /** Interruptible sleep function.
     * @param milliSecs - The number of milliSeconds to sleep.
     */
    protected void sleep(int milliSecs)
    {
    	// Zero or negative durations return at once. An interrupt ends the sleep early and is
    	// swallowed.
    	if (milliSecs>0)
    	{	try {Thread.sleep(milliSecs);} 
    		catch (Exception e){}
    	}
    }

	/** Take a screenshot of a view. This is achieved by: 1. Drawing the view into a bitmap. 2. Storing the bitmap in a PNG file.
     * @param view - The view.
     * @param path - The pathname of the file to store the screenshot in.
     * @return True if the screenshot is taken successfully, false otherwise.
     */
    protected boolean saveScreenshot(View view, String path)
    {
    	boolean rc=false;
    	if (view!=null)
    	{
    		try
    		{
    			// A null drawing cache makes createBitmap throw, so the method returns false.
    			view.setDrawingCacheEnabled(true);
    			Bitmap bitmap=Bitmap.createBitmap(view.getDrawingCache());
    			view.setDrawingCacheEnabled(false);
    			File file = new File(path);
    			try (FileOutputStream stream = new FileOutputStream(file))
    			{
    				// PNG is lossless, so the quality argument 0 is ignored.
    				bitmap.compress(Bitmap.CompressFormat.PNG,0,stream);
    				stream.flush();
    			}
    			rc=true;
    		} 
    		catch (Exception e) 
    		{  	rc=false;
    			view.setDrawingCacheEnabled(false);
    		}
    	}
    	return rc;
    }

    
	/** Add a file to the Media Transfer index by copying it into the shared Downloads area (Downloads/<app name>/<parent folder name>).
     * @param file - The file.
     */
    protected void updateMTPIndex(File file)
    {	if (Build.VERSION.SDK_INT<10)
		{	String[] scanFiles=new String[1];
			// Before API 10 the file is only handed to the media scanner where it is; nothing is
			// copied.
			scanFiles[0]=file.getAbsolutePath();
			MediaScannerConnection.scanFile(activity,scanFiles,null,null);
		}
		else
        try
        {   ContentResolver cr=activity.getContentResolver();
            // From API 10 the file is copied into Downloads/<appName>/<parent folder name>. Any
            // failure is swallowed.
            ContentValues values=new ContentValues();
            String displayName=file.getName();
            String dirName=file.getParentFile().getName();
            if (Build.VERSION.SDK_INT>=29)
            {	values.put(MediaStore.MediaColumns.RELATIVE_PATH,Environment.DIRECTORY_DOWNLOADS+File.separator+appName+File.separator+dirName);
            	// From API 29 the entry is marked pending, so other apps can't see it until the
            	// copy finishes and the flag is cleared below.
            	values.put(MediaStore.MediaColumns.IS_PENDING,true);
            }
            else
		    {	String dest=Environment.getExternalStorageDirectory()+File.separator+Environment.DIRECTORY_DOWNLOADS+File.separator+appName+File.separator+dirName+File.separator+displayName;
        		// Below API 29 the destination is given as an absolute path under external storage
        		// instead.
        		values.put(MediaStore.MediaColumns.DATA,dest);
            }
            values.put(MediaStore.MediaColumns.DISPLAY_NAME,displayName);
            // A null Uri means the insert was refused, and nothing is copied.
            Uri uri=cr.insert(Build.VERSION.SDK_INT>=29?MediaStore.Downloads.EXTERNAL_CONTENT_URI:MediaStore.Files.getContentUri("external"),values);
            if (uri!=null)
            {	
                try (InputStream is=new FileInputStream(file); OutputStream os=cr.openOutputStream(uri,"rw"))
                {
                    // The file is copied in 4096-byte chunks until read returns -1.
                    byte[] buffer=new byte[4096];
                    int len;
                    while ((len=is.read(buffer))!=-1)
                    	os.write(buffer,0,len);
                    os.flush();
                }
                catch (Exception e)
                {	// A copy that fails leaves no pending, partly written entry behind.
                	cr.delete(uri,null,null);
                	throw e;
                }
                if (Build.VERSION.SDK_INT>=29)
                {	values=new ContentValues();
                	values.put(MediaStore.MediaColumns.IS_PENDING,false);
                	// Clearing IS_PENDING makes the finished file visible.
                	cr.update(uri,values,null,null);
                }
            }
        }
        catch (Exception e){}
    }
    
    /** Get the single instance of this class, creating it if required.
     * @return The single instance of this class.
     */
    static protected synchronized AndroidUtils getInstance()
    {
    	// Created lazily. Because the method is synchronized, concurrent first calls share one
    	// instance.
    	if (singleInstance==null)
    		singleInstance=new AndroidUtils();
    	return singleInstance;
    }
    
    /** Clean up the app. */
    protected void appCleanup()
    {
    	if (exitAppDelegate!=null)
    		exitAppDelegate.appCleanup();
    }
    
    /** Indicate an activity has started; the app is resumed when the first one starts. */
    protected void incNumActivities()
    {	if (numActivities==0)
    		if (appStateDelegate!=null)
    			appStateDelegate.appResume();
    	// Counting after the check means appResume fires only on the change from 0 to 1
    	// activities. decNumActivities mirrors this, calling appSuspend on the change back to 0.
    	++numActivities;
    }

    /** Indicate an activity has stopped; the app is suspended when the number of activities being run reaches zero. */
    protected void decNumActivities()
    {	if (--numActivities==0)
    		if (appStateDelegate!=null)
    			appStateDelegate.appSuspend();
    }

}
