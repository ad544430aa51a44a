/*
 * Reports whether this app is the activity that currently resolves the home intent, and logs which
 * package resolved it.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

public class LauncherChecker  {
    private static final String TAG = "j";


    public static boolean isDefaultLauncher(Context ctx) {

        final Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        // With no default home chosen, the resolved activity belongs to the "android" package (the
        // system chooser), so that case returns false.
        final ResolveInfo r = ctx.getPackageManager().resolveActivity(i, 0);
        if (null==r) {
            return false;
        }

        if (null==r.activityInfo) {
            Log.e(TAG,"[should not happen. A home is always installed, isn't it?]");
        }
        Log.i(TAG,"["+r.activityInfo.packageName+","+r.activityInfo.targetActivity+"]");
        if ("android".equals(r.activityInfo.packageName)) {
            Log.i(TAG, "No default selected ["+r.activityInfo.packageName+"]");
        } else if (ctx.getApplicationInfo().packageName.equals(r.activityInfo.packageName)) {
            Log.i(TAG,"default app is ["+r.activityInfo.packageName+"]");
            return true;
        } else {
            Log.i(TAG,"default app is ["+r.activityInfo.packageName+"]");
        }
        return false;
    }


}
