/*
 * Drives a prompt that asks the user to make this app the default dialer and then to grant the
 * phone and contacts permissions. showPermissionDialog shows a non-cancelable dialog only when the
 * role or a permission is missing. Its button starts the role request inherited from
 * DialerRoleHelper, and the role result in turn requests the permissions. Whichever result ends
 * the flow closes the dialog and calls the delegate's onFinished, while analytics record the
 * request and its outcome. The showing flag is static, so every instance shares it.
 */
package dialer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.dalratia.app.R;

import java.util.HashMap;

import analytics.AnalyticsLogger;


public class DialerPermissionRequester extends DialerRoleHelper {

    public interface Callback {
        void onFinished();
    }

    public static boolean dialogShowing = false;
    public Callback delegate;
    public AlertDialog dialog;

    public static boolean isDialogShowing() {
        return dialogShowing;
    }

    public DialerPermissionRequester(Activity activity) {
        super(activity);
        // Creating a new requester clears the flag even if another instance's dialog is still up.
        dialogShowing = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode) {
        super.onActivityResult(requestCode, resultCode);
        // The role result itself continues into the permission request in the superclass, so only
        // other request codes end the flow here.
        if (requestCode != ROLE_REQUEST_CODE) {
            dismissDialog();
            notifyDelegate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // A null or empty grantResults counts as all granted. The request code is not checked, so
        // any permission result ends the flow.
        boolean allPermissionsGranted = true;
        if (grantResults != null) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
        }

        final Bundle params = new Bundle();
        params.putString(AnalyticsLogger.PERMISSION_TYPE, "phone_and_contacts");

        if (allPermissionsGranted) {

            AnalyticsLogger.logEventBundle(AnalyticsLogger.PERMISSION_GRANTED, params);
            // Ends the transaction begun in showPermissionDialog; the denied branch cancels it
            // instead.
            AnalyticsLogger.endTransactionWithParams(AnalyticsLogger.PERMISSION_REQUEST, params);
        } else {
            AnalyticsLogger.logEventBundle(AnalyticsLogger.PERMISSION_DENIED, params);
            AnalyticsLogger.cancelTransaction(AnalyticsLogger.PERMISSION_REQUEST, "permission denied");
        }

        dismissDialog();
        notifyDelegate();
    }

    public final boolean hasAllPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.cancel();
        }
        dialogShowing = false;
    }

    public final void notifyDelegate() {
        if (delegate != null) {
            delegate.onFinished();
        }
    }

    public final HashMap<String, Object> getDialerStatus() {

        boolean isDefaultDialerAlready = DialerRoleHelper.isDefaultDialer(activity);

        HashMap<String, Object> capabilities = new HashMap<>();
        capabilities.put("isDefaultDialerAlready", isDefaultDialerAlready);
        boolean allPermissionsGranted = hasAllPermissions();
        capabilities.put("allPermissionsGranted", allPermissionsGranted);
        return capabilities;
    }

    public void showPermissionDialog() {
        final Bundle params = new Bundle();
        params.putString(AnalyticsLogger.PERMISSION_TYPE, "phone_and_contacts");
        // Logged on every call, even when no dialog is shown.
        AnalyticsLogger.logEventBundle(AnalyticsLogger.PERMISSION_REQUESTED, params);
        // The dialog appears when the app is not the default dialer or lacks any permission, and
        // no dialog is already up; otherwise the delegate is told at once.
        if ((!isDefaultDialer(activity) || !hasAllPermissions()) && !dialogShowing) {

            AnalyticsLogger.beginTransaction(AnalyticsLogger.PERMISSION_REQUEST);


            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_default_dialer, null);
            Button dialogDefaultDialerButton = view.findViewById(R.id.dialog_default_dialer_button);
            builder.setView(view);
            // Back presses and outside taps do not close the dialog; dismissDialog does.
            builder.setCancelable(false);
            dialog = builder.create();
            dialogDefaultDialerButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onDialogButtonClick(v);
                }
            });
            dialog.show();
            dialogShowing = true;
        } else {
            notifyDelegate();
        }
    }

    public final void onDialogButtonClick(View view) {
        requestDefaultDialer();
    }

    public void setDelegate(Callback delegate) {
        this.delegate = delegate;
    }
}
