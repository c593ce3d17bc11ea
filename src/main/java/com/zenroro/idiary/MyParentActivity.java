/*
 * Base activity that runs the lock check on each resume and turns the results of permission
 * requests into toast messages, keyed by the request codes from PermissionHelper. A denied request
 * shows a toast naming the missing permission. A granted one tells the user to repeat the action,
 * because nothing here retries the action that asked for the permission.
 */
package com.zenroro.idiary;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

public class MyParentActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to the foreground, so the lock check repeats each time the
        // activity comes back, not only at first launch.
        LockActivity.checkLock(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked for the single-permission codes. An empty array, as
        // after a cancelled request, counts as denied.
        boolean grant_result = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        switch (requestCode) {
            case PermissionHelper.REQUEST_PERMISSON_STORAGE:
                //读写内存
                if (!grant_result) {
                    Toast.makeText(this, "需要存储权限", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "权限已开通，请重新操作", Toast.LENGTH_LONG).show();
                }
                break;
            case PermissionHelper.REQUEST_PERMISSON_CMAERA:
                //打开摄像头
                if (!grant_result) {
                    Toast.makeText(this, "需要相机权限", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "权限已开通，请重新操作", Toast.LENGTH_LONG).show();
                }
                break;
            case PermissionHelper.REQUEST_PERMISSON_BOTH:
                //摄像头加内存
                boolean grant_result_ok = true;
                // Every entry must be granted. With an empty array the flag stays true, so the
                // granted message is shown.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        grant_result_ok = false;
                    }
                }
                if (!grant_result_ok) {
                    Toast.makeText(this, "需要同意相关权限", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "权限已开通，请重新操作", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }
}
