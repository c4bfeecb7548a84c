// Stand-in for Doodle's DialogController (cn.hzw.doodle, not served by a registry): two-button
// confirm dialogs. Each listener gets the button that was pressed.
package cn.hzw.doodle.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Shows a framework AlertDialog whose two buttons share one handler. The handler passes the
 * pressed button's view to enterClick for the positive button and to cancelClick otherwise.
 */
public class DialogController {
    public static AlertDialog showEnterCancelDialog(Activity activity, String title, String msg,
                                                    View.OnClickListener enterClick, View.OnClickListener cancelClick) {
        return showMsgDialog(activity, title, msg, activity.getString(android.R.string.cancel),
                activity.getString(android.R.string.ok), enterClick, cancelClick);
    }

    public static AlertDialog showMsgDialog(Activity activity, String title, String msg, String cancelText,
                                            String enterText, View.OnClickListener enterClick, View.OnClickListener cancelClick) {
        DialogInterface.OnClickListener click = (dialog, which) -> {
            View.OnClickListener listener = which == DialogInterface.BUTTON_POSITIVE ? enterClick : cancelClick;
            if (listener != null) listener.onClick(((AlertDialog) dialog).getButton(which));
        };
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setNegativeButton(cancelText, click).setPositiveButton(enterText, click).show();
    }
}
