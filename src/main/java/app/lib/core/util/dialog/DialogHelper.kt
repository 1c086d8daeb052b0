/*
 * Shows an AlertDialog whose only ways out are its two buttons, each forwarding to the
 * DialogListener, and returns it already showing. The message TextView is looked up only after
 * show, because the dialog's views exist only once it is shown. LinkMovementMethod makes links in
 * a spanned message respond to taps.
 */
package app.lib.core.util.dialog

import android.content.Context
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/** A two-button dialog that cannot be dismissed otherwise; links in the message are clickable. */
class DialogHelper {

    interface DialogListener {
        fun onConfirm()
        fun onCancel()
    }

    fun showDialog(ctx: Context, title: String, message: CharSequence, yes: String, no: String, listener: DialogListener): AlertDialog {
        val dialog = AlertDialog.Builder(ctx)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(yes) { _, _ -> listener.onConfirm() }
            .setNegativeButton(no) { _, _ -> listener.onCancel() }
            .show()
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
        return dialog
    }
}
