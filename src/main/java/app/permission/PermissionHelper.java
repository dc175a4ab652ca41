/*
 * Turns the outcome of a runtime permission request into one of two callbacks. Five permissions
 * are seeded as granted, and the results reported for the request overwrite them. onGranted runs
 * only if all five remain granted; otherwise a long toast is shown and onDenied runs.
 */
package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.zallerel.no.tinycalendar.R;

import java.util.HashMap;
import java.util.Map;

public class PermissionHelper {

    public static void onPermissionsResult(Context context, PermissionCallback callback, String[] permissions, int[] grantResults) {

        // Seeding means a permission absent from this request counts as granted, and it keeps
        // every get below non-null for unboxing.
        Map<String, Integer> perms = new HashMap<>();
        perms.put(Manifest.permission.WAKE_LOCK, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.VIBRATE, PackageManager.PERMISSION_GRANTED);
        perms.put(Manifest.permission.RECEIVE_BOOT_COMPLETED, PackageManager.PERMISSION_GRANTED);

        // Assumes grantResults is at least as long as permissions; entries for permissions outside
        // the five are stored but never checked.
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], grantResults[i]);
        }

        if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                perms.get(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED &&
                perms.get(Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED &&
                perms.get(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
            callback.onGranted();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.some_permissions_were_denied), Toast.LENGTH_LONG).show();
            callback.onDenied();
        }
    }
}
