/*
 * Shows a dialog with one text message taken from its arguments. onNewInstance stores the message
 * in a Bundle, which the fragment keeps when it is recreated, and onCreateDialog inflates the
 * loading layout and reads the message back into its TextView.
 */
package com.vellalor.doctorplus.widget

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.vellalor.doctorplus.R

class LoadingDialog : DialogFragment() {

    companion object {

        private const val KEY_MESSAGE = "KEY_MESSAGE"

        fun onNewInstance(message: String): LoadingDialog {
            val dialog = LoadingDialog()
            val args = Bundle()
            args.putString(KEY_MESSAGE, message)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null, false)
        val textMessage = view.findViewById<TextView>(R.id.message)
        arguments?.let {
            textMessage.text = it.getString(KEY_MESSAGE)
        }
        dialog.setContentView(view)
        // Back presses and outside taps no longer close it, so the caller must dismiss it.
        isCancelable = false
        return dialog
    }
}
