/*
 * Stand-in for EasyPermissions' AppSettingsDialog: a dialog whose positive button opens this
 * app's page in the system settings, for the host's onActivityResult under the request code.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

public class AppSettingsDialog {
    private final Activity mHost;
    private final String mRationale;
    private String mTitle;
    private String mPositiveButton;
    private int mRequestCode;

    private AppSettingsDialog(Activity host, String rationale) {
        mHost = host;
        mRationale = rationale;
    }

    public void show() {
        // Only a positive button is shown, unlike EasyPermissions, whose dialog also has a cancel
        // button; a title or button text left unset stays null here rather than taking the
        // library's default.
        new AlertDialog.Builder(mHost)
                .setTitle(mTitle)
                .setMessage(mRationale)
                .setPositiveButton(mPositiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", mHost.getPackageName(), null));
                        mHost.startActivityForResult(intent, mRequestCode);
                    }
                })
                .show();
    }

    public static class Builder {
        private final AppSettingsDialog mDialog;

        public Builder(Activity host, String rationale) {
            mDialog = new AppSettingsDialog(host, rationale);
        }

        public Builder setTitle(String title) {
            mDialog.mTitle = title;
            return this;
        }

        public Builder setPositiveButton(String text) {
            mDialog.mPositiveButton = text;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            mDialog.mRequestCode = requestCode;
            return this;
        }

        public AppSettingsDialog build() {
            return mDialog;
        }
    }
}
