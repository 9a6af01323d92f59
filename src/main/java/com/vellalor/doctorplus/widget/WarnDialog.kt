package com.vellalor.doctorplus.widget

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.vellalor.doctorplus.R

/**
 * A notice with one button: shows a message, and tells the listener when the button is pressed.
 */
class WarnDialog : DialogFragment() {

    companion object {

        /**
         * The keys are private, so the only way to fill the arguments is newInstance.
         */
        private const val KEY_MESSAGE = "KEY_MESSAGE"
        private const val KEY_POSITIVE_TEXT = "KEY_POSITIVE_TEXT"

        /**
         * The message and button text travel in the arguments Bundle so they survive fragment
         * recreation.
         */
        fun newInstance(message: String, positiveText: String = "确定"): WarnDialog {
            // Without positiveText the button reads the default "确定".
            val dialog = WarnDialog()
            val args = Bundle()
            args.putString(KEY_MESSAGE, message)
            args.putString(KEY_POSITIVE_TEXT, positiveText)
            dialog.arguments = args
            return dialog
        }
    }

    interface OnWarnDialogClickListener {
        fun onPositive()
    }

    /**
     * Not saved in arguments, so it is null after the fragment is recreated and the button then
     * only dismisses.
     */
    private var onWarnDialogClickListener: OnWarnDialogClickListener? = null

    /**
     * Passing null removes the callback. The button then only dismisses.
     */
    fun setOnWarnDialogClickListener(listener: OnWarnDialogClickListener?) {
        onWarnDialogClickListener = listener
    }

    /**
     * With false, back press and outside touches no longer close the dialog, so only the button
     * does. DialogFragment keeps this across recreation.
     */
    fun setCancelableSet(cancelable: Boolean) {
        isCancelable = cancelable
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.CustomDialog)
        // Inflated with no parent, so the layout's root layout params are dropped. The window size
        // comes from R.style.CustomDialog and the dialog's content view.
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_warn, null, false)
        val positive = view.findViewById<TextView>(R.id.positive)
        // Arguments are null only for an instance not made by newInstance. The layout's own texts
        // then stay.
        arguments?.let {
            view.findViewById<TextView>(R.id.message).text = it.getString(KEY_MESSAGE)
            positive.text = it.getString(KEY_POSITIVE_TEXT)
        }
        positive.setOnClickListener {
            // The listener runs before dismiss(), so it is told while the dialog is still showing.
            onWarnDialogClickListener?.onPositive()
            dismiss()
        }
        dialog.setContentView(view)
        return dialog
    }
}
