package com.flk.installer;

import android.os.Environment;

public class InstallerUtils
{
	/** True when external storage is mounted. */
	public static boolean isExternalStorageAvailable()
	{
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
