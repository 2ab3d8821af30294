/*
 * Base of the radio and agenda screens: colours from resources on every API level, the INTERNET
 * permission check and request, and the intent that opens an event's link.
 */
package eu.dordalin.radio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public class BaseActivity extends Activity {

    private static final int REQUEST_NETWORK_ACCESS = 1;

    /**
     * Context.getColor exists from API 23; older devices take the Resources form.
     */
    @SuppressWarnings("deprecation")
    public static int getColorWrapper(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        }
        return context.getResources().getColor(id);
    }

    // android.Manifest is named in full: the package's own Manifest class shadows it.
    public boolean isNetworkAccessAllowed() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestNetworkAccessPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{android.Manifest.permission.INTERNET}, REQUEST_NETWORK_ACCESS);
        }
    }

    /**
     * Opens url in the Facebook app when it is installed and enabled, else in whatever views the url.
     */
    public Intent getFacebookIntent(String url) {
        Uri uri = Uri.parse(url);
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            if (applicationInfo.enabled) {
                uri = Uri.parse("fb://facewebmodal/f?href=" + url);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
