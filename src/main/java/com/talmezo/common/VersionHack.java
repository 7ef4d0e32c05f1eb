/*
 * Gives the app's version name from the package manager and the device model from Build; a failed
 * version lookup prints the error and returns "-1".
 */
package com.talmezo.common;

import android.app.Activity;
import android.os.Build;

/**
 * Device and package info for Common.getProperty.
 */
public class VersionHack
{
	public static String getVersion(Activity act)
	{
		try
		{
			return act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName;
		}
		catch(Exception exc){ System.out.println("Failed to get version: " + exc.toString()); }
		return "-1";
	}

	public static String getDeviceModel()
	{
		return Build.MODEL;
	}
}
