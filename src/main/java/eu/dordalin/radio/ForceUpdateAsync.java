/*
 * Asks the store for the newest published version of the app; when it differs from the installed
 * one, a dialog offers to open the app's store page. No answer, or the same version: nothing.
 */
package eu.dordalin.radio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

public class ForceUpdateAsync extends AsyncTask<Void, Void, String> {

    private final String currentVersion;
    private final Context context;

    public ForceUpdateAsync(String currentVersion, Context context) {
        this.currentVersion = currentVersion;
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        String latestVersion = new HttpHandler().makeServiceCall(context.getString(R.string.urlStoreVersion));
        // HttpHandler ends every body with a newline.
        return latestVersion != null ? latestVersion.trim() : null;
    }

    @Override
    protected void onPostExecute(String latestVersion) {
        super.onPostExecute(latestVersion);
        if (latestVersion != null && !latestVersion.isEmpty() && !latestVersion.equals(currentVersion)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.update_message, latestVersion));
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                }
            });
            builder.setNegativeButton(R.string.no, null);
            builder.create().show();
        }
    }
}
