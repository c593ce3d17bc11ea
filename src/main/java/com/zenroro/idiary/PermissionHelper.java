/*
 * Checks the runtime permissions for writing external storage and for the camera. When one is
 * missing, it shows a toast and fires the system permission request. The two get methods return
 * true only when everything they need is already granted. On false, the answer arrives later
 * through the activity's onRequestPermissionsResult, where MyParentActivity matches these request
 * codes to decide which toast to show.
 */
package com.zenroro.idiary;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class PermissionHelper {
    /**
     * MyParentActivity switches on these values, so changing one here requires matching changes
     * there.
     */
    public static final int REQUEST_PERMISSON_STORAGE = 101;
    public static final int REQUEST_PERMISSON_CMAERA = 102;
    public static final int REQUEST_PERMISSON_BOTH = 103;

    /**
     * Returns true only if both permissions are granted. If either is missing, both are requested
     * together under REQUEST_PERMISSON_BOTH, including one that may already be held.
     */
    public static boolean getStorageAndCameraPermisson(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            Toast.makeText(activity, "请同意相机和存储权限(如无响应，请到系统设置-应用程序开启)",
                    Toast.LENGTH_LONG).show();
            // The request is asynchronous, so this method returns false before the user answers.
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA
            }, REQUEST_PERMISSON_BOTH);
            return false;
        }

    }

    public static boolean getStoragePermisson(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            Toast.makeText(activity, "请开启存储权限(如无响应，请到系统设置-应用程序开启)",
                    Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(activity, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, REQUEST_PERMISSON_STORAGE);
            return false;
        }

    }

    /**
     * Same test as getStoragePermisson, but with no toast and no request, so it can be called
     * without prompting the user.
     */
    public static boolean checkStoragePermisson(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else return false;
    }
}
