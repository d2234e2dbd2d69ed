/*
 * Dialog fragment that runs one runtime permission request for a request code and reports the
 * outcome through CallbackRegistry. onCreateDialog checks the permissions: if all are granted it
 * reports granted. If any permission wants a rationale, it returns an AlertDialog whose positive
 * button starts the system request and whose negative button takes the denial path; otherwise it
 * asks the system directly with the fixed code 123. onRequestPermissionsResult turns the system's
 * answer into granted or the denial path in showSettingsDialog, which may offer the app's settings
 * screen before reporting denied. The request code, texts and permissions go into the saved-state
 * Bundle and are read back on create, so a recreated fragment reports to the same registry entry.
 */
package ir.tapsell.sdk.permission;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ir.tapsell.sdk.SdkStorage;

public class PermissionDialogFragment extends DialogFragment {

    private String[] permissions;
    /**
     * Boxed so it can be null until newInstance or restoreState sets it; it is the registry key
     * and is separate from the fixed system request code 123.
     */
    private Integer requestCode = null;
    private String negativeText = null;
    private String positiveText = null;
    private String titleText = null;
    private String dontShowAgainText = null;
    private String settingsText = null;

    /**
     * The framework needs this no-arg constructor to recreate the fragment; a recreated fragment
     * gets its values back only through restoreState.
     */
    public PermissionDialogFragment() {
    }

    /**
     * Fields are set directly, not through fragment arguments, so they survive recreation only via
     * onSaveInstanceState and restoreState.
     */
    public static PermissionDialogFragment newInstance(String[] permissions, Integer requestCode, String title,
                                                       String positive, String negative, String dontShowAgain, String settings) {

        PermissionDialogFragment fragment = new PermissionDialogFragment();
        fragment.permissions = permissions;
        fragment.requestCode = requestCode;
        fragment.positiveText = positive;
        fragment.negativeText = negative;
        fragment.titleText = title;
        fragment.dontShowAgainText = dontShowAgain;
        fragment.settingsText = settings;
        return fragment;
    }

    /**
     * Used when there are no permissions to check; it resolves the registry entry through
     * notifyNoPermissions.
     */
    private void notifyNoPermissionsAndDismiss() {
        CallbackRegistry.getInstance().notifyNoPermissions(requestCode);
        this.dismiss();
    }

    /**
     * Used when everything is already granted; it resolves the registry entry through
     * notifyGranted. The array parameter is not read.
     */
    private void notifyGrantedAndDismiss(String[] permissions) {
        CallbackRegistry.getInstance().notifyGranted(requestCode);
        this.dismiss();
    }

    /**
     * On API 23 and above with permission dialog mode 2, this may show a second dialog that offers
     * the app settings. Every other path resolves the entry through notifyDenied right away.
     */
    private void showSettingsDialog(String[] permissions) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 &&
                SdkStorage.getInstance().getPermissionDialogMode(this.getContext()) == 2) {
            boolean shouldShow = false;
            // Once one permission wants a rationale, shouldShow stays true for the rest of the
            // loop, so the result is "any permission wants one"; e.g. A false, B true, C false
            // ends true and reports denied without the settings dialog.
            for (String permission : permissions) {
                if (shouldShow || shouldShowRequestPermissionRationale(permission)) {
                    shouldShow = true;
                } else {
                    shouldShow = false;
                }
            }
            // No rationale for any permission: offer to open the app settings instead
            if (!shouldShow) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Positive opens the system details screen for this package, then
                        // dismisses the fragment without notifying the registry; negative reports
                        // denied first. Any other button returns without dismissing the fragment.
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                dialog.dismiss();
                                final Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                final Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                                dialog.dismiss();
                                CallbackRegistry.getInstance().notifyDenied(requestCode);
                                break;
                            default:
                                return;
                        }
                        PermissionDialogFragment.this.dismiss();
                    }
                };
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getContext())
                        .setMessage(dontShowAgainText)
                        .setPositiveButton(settingsText, listener)
                        .setNegativeButton(negativeText, listener);

                final AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
            } else {
                CallbackRegistry.getInstance().notifyDenied(requestCode);
                this.dismiss();
            }
        } else {
            CallbackRegistry.getInstance().notifyDenied(requestCode);
            this.dismiss();
        }
    }

    /**
     * Reads back only keys that are present, so a missing key leaves the field as newInstance set
     * it; the keys must match onSaveInstanceState exactly.
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("REQUEST_CODE")) {
                requestCode = savedInstanceState.getInt("REQUEST_CODE");
            }
            if (savedInstanceState.containsKey("DIALOG_TITLE")) {
                titleText = savedInstanceState.getString("DIALOG_TITLE");
            }
            if (savedInstanceState.containsKey("DIALOG_POSITIVE")) {
                positiveText = savedInstanceState.getString("DIALOG_POSITIVE");
            }
            if (savedInstanceState.containsKey("DIALOG_NEGATIVE")) {
                negativeText = savedInstanceState.getString("DIALOG_NEGATIVE");
            }
            if (savedInstanceState.containsKey("DIALOG_DONTSHOWAGAIN")) {
                dontShowAgainText = savedInstanceState.getString("DIALOG_DONTSHOWAGAIN");
            }
            if (savedInstanceState.containsKey("DIALOG_SETTINGS")) {
                settingsText = savedInstanceState.getString("DIALOG_SETTINGS");
            }
            if (savedInstanceState.containsKey("PERMISSIONS")) {
                permissions = savedInstanceState.getStringArray("PERMISSIONS");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restoreState is idempotent, so calling it from onCreate, onActivityCreated and
        // onCreateView is harmless; onCreate runs before onCreateDialog, so fields are restored
        // before the permission check.
        restoreState(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null permissions array ends the request straight away through notifyNoPermissionsAndDismiss.
        if (this.permissions != null) {
            // Runtime permissions and rationales exist only above LOLLIPOP_MR1, i.e. API 23
            // onward; older releases take the install-time branch below.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                boolean granted = true;
                boolean shouldShow = false;
                for (String permission : this.permissions) {
                    // granted stays true only if every permission is granted, and shouldShow turns
                    // true if any one wants a rationale; e.g. the first granted and the second
                    // denied with a rationale gives granted=false and shouldShow=true, which
                    // builds the rationale dialog.
                    granted = granted && this.getActivity().checkSelfPermission(permission) ==
                            PackageManager.PERMISSION_GRANTED;
                    shouldShow = shouldShow || shouldShowRequestPermissionRationale(permission);
                }
                if (granted) {
                    notifyGrantedAndDismiss(this.permissions);
                } else if (shouldShow) {

                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case Dialog.BUTTON_POSITIVE:
                                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                                        // 123 is the code matched in onRequestPermissionsResult;
                                        // the registry key stays in requestCode.
                                        requestPermissions(permissions, 123);
                                    }
                                    break;
                                case Dialog.BUTTON_NEGATIVE:
                                    showSettingsDialog(permissions);
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.getContext())
                            .setMessage(titleText)
                            .setPositiveButton(positiveText, listener)
                            .setNegativeButton(negativeText, listener);
                    // Only the rationale path returns this AlertDialog; onStart then rebinds its
                    // buttons.
                    return dialogBuilder.create();
                } else {
                    // No rationale is wanted, so the system prompt is shown directly and the
                    // outcome arrives in onRequestPermissionsResult.
                    requestPermissions(this.permissions, 123);
                }
            } else {
                // Before API 23, permissions are granted at install, so
                // checkCallingOrSelfPermission decides and no system prompt is issued on this
                // path.
                boolean granted = true;
                for (String permission : this.permissions) {
                    granted = granted && this.getActivity().checkCallingOrSelfPermission(permission) ==
                            PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    notifyGrantedAndDismiss(this.permissions);
                } else {
                    showSettingsDialog(this.permissions);
                }
                this.dismiss();
            }
        } else {
            notifyNoPermissionsAndDismiss();
        }
        // Reached on every path except the rationale one, so the fragment still has a base Dialog
        // to manage.
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        restoreState(savedInstanceState);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the fragment's own code 123 is handled; any other code has no effect.
        switch (requestCode) {
            case 123:
                boolean granted = true;
                // A null or empty result array is treated as a refusal and takes the denial path;
                // otherwise one non-granted entry is enough to make granted false.
                if (grantResults != null && grantResults.length > 0) {
                    for (int result : grantResults) {
                        granted = granted && result == PackageManager.PERMISSION_GRANTED;
                    }
                    if (granted) {
                        notifyGrantedAndDismiss(permissions);
                    } else {
                        showSettingsDialog(permissions);
                    }
                } else {
                    showSettingsDialog(permissions);
                }

                break;
        }
    }

    /**
     * Null fields are left out of the Bundle, and restoreState reads only keys that are present,
     * so the pair round-trips the same values.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            if (requestCode != null) {
                outState.putInt("REQUEST_CODE", requestCode);
            }
            if (negativeText != null) {
                outState.putString("DIALOG_NEGATIVE", negativeText);
            }
            if (positiveText != null) {
                outState.putString("DIALOG_POSITIVE", positiveText);
            }
            if (titleText != null) {
                outState.putString("DIALOG_TITLE", titleText);
            }
            if (settingsText != null) {
                outState.putString("DIALOG_SETTINGS", settingsText);
            }
            if (dontShowAgainText != null) {
                outState.putString("DIALOG_DONTSHOWAGAIN", dontShowAgainText);
            }
            if (permissions != null) {
                outState.putStringArray("PERMISSIONS", permissions);
            }
        }
    }

    /**
     * super.onStart shows the dialog, so getButton returns real buttons here. Plain View listeners
     * replace the dialog's own click handling, so taps no longer auto-dismiss the rationale
     * dialog; the actions match the builder's listeners. The base Dialog from the other paths
     * fails the instanceof check and is left alone.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog instanceof AlertDialog) {
            AlertDialog alertDialog = (AlertDialog) dialog;
            alertDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                        requestPermissions(permissions, 123);
                    }
                }
            });
            alertDialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSettingsDialog(permissions);
                }
            });
        }
    }

}
