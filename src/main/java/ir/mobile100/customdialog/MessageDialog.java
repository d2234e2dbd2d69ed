package ir.mobile100.customdialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import info.mobile100.simmap.R;

/**
 * A titled message dialog with one button, set up by chained calls and shown with show().
 */
public class MessageDialog {

    private final Dialog dialog;
    private final TextView txtTitle;
    private final TextView txtContent;
    private final Button btnMessage;

    public MessageDialog(Activity activity) {
        dialog = new Dialog(activity);
        // Must come before setContentView. Android refuses window features once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_message);
        // The views are looked up after setContentView, or they would be null.
        txtTitle = dialog.findViewById(R.id.txt_message_title);
        txtContent = dialog.findViewById(R.id.txt_message_content);
        btnMessage = dialog.findViewById(R.id.btn_message);
    }

    public MessageDialog setBackground(int drawableRes) {
        dialog.getWindow().setBackgroundDrawableResource(drawableRes);
        return this;
    }

    public MessageDialog setTitle(int stringRes) {
        txtTitle.setText(stringRes);
        return this;
    }

    public MessageDialog setContent(int stringRes) {
        txtContent.setText(stringRes);
        return this;
    }

    /**
     * false also ignores the back key and touches outside.
     */
    public MessageDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public MessageDialog setButton(int stringRes, View.OnClickListener listener) {
        btnMessage.setText(stringRes);
        // The listener does not dismiss the dialog. Call dismiss() from it when needed.
        btnMessage.setOnClickListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
