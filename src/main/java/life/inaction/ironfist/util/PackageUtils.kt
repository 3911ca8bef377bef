package life.inaction.ironfist.util

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo

/**
 * Flags 0 asks for no optional fields, so these PackageInfo objects lack activities, permissions
 * and similar lists.
 */
fun getInstalledPackages(context: Context): MutableList<PackageInfo> {
  return context.packageManager.getInstalledPackages(0)
}

/** get the packages that have a launcher activity */
fun getLauncherPackages(context: Context): Set<String> {
  // A set, because a package with several launcher activities shows up once per activity.
  val launcherPkgs = mutableSetOf<String>()

  val launcher = Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER)
  val activities = context.packageManager.queryIntentActivities(launcher, 0)
  for (activity in activities) {
    launcherPkgs += activity.activityInfo.packageName
  }

  return launcherPkgs
}

/** determine whether it is a system app */
fun isSystemApp(packageInfo: PackageInfo): Boolean =
    packageInfo.applicationInfo.flags and
        (ApplicationInfo.FLAG_SYSTEM + ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) !=
        0

/** get the label of an app from the PackageInfo */
fun getAppLabel(context: Context, appInfo: PackageInfo): String {
  return appInfo.applicationInfo.loadLabel(context.packageManager).toString()
}
