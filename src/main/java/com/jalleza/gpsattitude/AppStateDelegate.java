/*
 * Lets AndroidUtils signal app suspension and resumption as its running-activity count reaches and
 * leaves zero.
 */
package com.jalleza.gpsattitude;

interface AppStateDelegate 
{	public void appSuspend();
	/**
	 * Called when the first activity starts, before the count rises.
	 */
	public void appResume();
}
