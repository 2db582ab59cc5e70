/*
 * Looks up an installed package's versionName through the PackageManager. It returns an empty
 * string when the lookup throws, for example when the package is not installed. One overload takes
 * a Context and fetches its PackageManager; the other takes the PackageManager directly.
 */
package tw.org.meltavia.mdmtool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class UtilLib {

	/**
	 * Package whose version gates the feature and which receives the broadcast.
	 */
	public static final String MDM_PACKAGE_NAME = "tw.org.meltavia.mdm";
	
	public static String getPackageVersionName(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		String strPackageVersionName ="";
		try {
			PackageInfo pi = packageManager.getPackageInfo(packageName, 0);
			strPackageVersionName = pi.versionName;
		} catch (Exception e) {
		}
		return strPackageVersionName;
	}
	
	public static String getPackageVersionName(PackageManager packageManager, String packageName) {
		String strPackageVersionName ="";
		try {
			PackageInfo pi = packageManager.getPackageInfo(packageName, 0);
			strPackageVersionName = pi.versionName;
		} catch (Exception e) {
		}
		return strPackageVersionName;
	}
	
}
