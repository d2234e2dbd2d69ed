/*
 * Entry point for a permission request. When the activity is alive and the arguments are present,
 * it registers the callback under the request code. Only if no callbacks were already pending for
 * that code does it add a PermissionDialogFragment that runs the request. Later callers with the
 * same code join the pending list and are answered by the same outcome. Null texts are replaced by
 * built-in default texts.
 */
package ir.tapsell.sdk.permission;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;

public class PermissionRequester {

    public static void showPermissionDialog(Activity activity, String[] perms, Integer requestCode,
                                            String title, String positive, String negative,
                                            String dontShowAgain, String settings, PermissionCallback callback) {
        // A null activity, permissions array or request code, or a finishing or destroyed
        // activity, drops the call without ever invoking the callback.
        if (activity != null && perms != null && requestCode != null && !activity.isFinishing() &&
                !activity.isDestroyed()) {
            if (!CallbackRegistry.getInstance().hasCallbacks(requestCode)) {
                CallbackRegistry.getInstance().register(requestCode, callback);
                FragmentManager fragmentManager = activity.getFragmentManager();
                PermissionDialogFragment fragment =
                        PermissionDialogFragment.newInstance(
                                perms,
                                requestCode,
                                title == null ?
                                        "جهت نمایش تبلیغات باید دسترسی به شناسه و اطلاعات گوشی شما فعال باشد":title,
                                positive == null?"باشه":positive,
                                negative == null?"بیخیال":negative,
                                dontShowAgain == null?"جهت نمایش تبلیغات باید دسترسی به شناسه و اطلاعات گوشی شما فعال باشد. برای فعال‌سازی باید به بخش تنظیمات اپلیکیشن در گوشی خود بروید.":dontShowAgain,
                                settings == null?"برو به تنظیمات":settings);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(fragment, "TapsellPermissionFragment");
                // commitAllowingStateLoss lets the fragment be added even after the activity has
                // saved its state, where commit would throw.
                transaction.commitAllowingStateLoss();
            } else {
                CallbackRegistry.getInstance().register(requestCode, callback);
            }
        }
    }

}
