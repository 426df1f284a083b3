/*
 * Base activity that applies the user's saved theme before the activity is built. It also turns a
 * runtime-permission result into a single granted or denied callback. Subclasses inherit both
 * behaviours; the page-action interface is only declared here, for implementers.
 */
package com.tornero.freezer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class BaseActivity extends AppCompatActivity {

    public String[] permissions = new String[] {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Receives the combined outcome of one permission request: onDenied if any returned result is
     * a denial, otherwise onGranted.
     */
    public interface PermissionCallback {
        void onGranted();
        void onDenied();
    }

    public interface OnPageActionListener {
        void onPageAction(String type, int position);
    }

    /**
     * Request code that onRequestPermissionsResult matches against; results carrying any other
     * code are only logged.
     */
    private int requestCode = 0;
    /**
     * Notified after a matching result; while it is null, a matching result produces no callback.
     */
    private PermissionCallback permissionCallback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored "theme" preference picks one of nine styles: 0 maps to MyAppTheme, 1 to
        // MyAppTheme2, and so on up to 8 for MyAppTheme9. Any other value also falls back to
        // MyAppTheme.
        AppPrefs prefs = new AppPrefs(this);
        int theme = prefs.getInt("theme");


        if(theme == 0){
            setTheme(R.style.MyAppTheme);
        }else if(theme == 1){
            setTheme(R.style.MyAppTheme2);
        }else if(theme == 2){
            setTheme(R.style.MyAppTheme3);
        }else if(theme == 3){
            setTheme(R.style.MyAppTheme4);
        }else if(theme == 4){
            setTheme(R.style.MyAppTheme5);
        }else if(theme == 5){
            setTheme(R.style.MyAppTheme6);
        }else if(theme == 6){
            setTheme(R.style.MyAppTheme7);
        }else if(theme == 7){
            setTheme(R.style.MyAppTheme8);
        }else if(theme == 8){
            setTheme(R.style.MyAppTheme9);
        }else{
            setTheme(R.style.MyAppTheme);
        }

        // The theme is set before super.onCreate and before any subclass calls setContentView, so
        // views are inflated with the chosen style.
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode) {
            // Starts true, and any result other than PERMISSION_GRANTED clears it. With an empty
            // grantResults array, as for a cancelled request, the loop never runs and onGranted is
            // called.
            boolean allow = true;
            for (int result : grantResults) {
                if (grantResults.length > 0 && result == PackageManager.PERMISSION_GRANTED) {

                } else {
                    allow = false;
                }
            }

            if (permissionCallback != null) {
                if (allow) {
                    permissionCallback.onGranted();
                } else {
                    permissionCallback.onDenied();
                }
            }
        } else {
            Log.e("Permission", "permissionResult callback was null");
        }
    }
}
