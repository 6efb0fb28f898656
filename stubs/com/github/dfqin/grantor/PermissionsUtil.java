// Stand-in for the grantor permission library (not served by any registry): it shows no dialog,
// it only checks whether the context already holds every permission asked for.
package com.github.dfqin.grantor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionsUtil {

    public static void requestPermission(Context context, PermissionListener listener, String... permission) {
        for (String p : permission) {
            if (context.checkPermission(p, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                listener.permissionDenied(permission);
                return;
            }
        }
        listener.permissionGranted(permission);
    }
}
