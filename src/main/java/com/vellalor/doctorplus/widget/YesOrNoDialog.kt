package com.vellalor.doctorplus.widget

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.vellalor.doctorplus.R

/**
 * A question with two buttons: shows a message, and tells the listener which button was pressed.
 */
class YesOrNoDialog : DialogFragment() {

    companion object {

        /**
         * Private keys, so onNewInstance is the only way to fill the arguments.
         */
        private const val KEY_MESSAGE = "KEY_MESSAGE"
        private const val KEY_POSITIVE_TEXT = "KEY_POSITIVE_TEXT"
        private const val KEY_NEGATIVE_TEXT = "KEY_NEGATIVE_TEXT"

        /**
         * The message and button texts travel in the arguments Bundle so they survive fragment
         * recreation.
         */
        fun onNewInstance(
            message: String,
            positiveText: String = "确定",
            negativeText: String = "取消"
        ): YesOrNoDialog {
            // Omitted texts fall back to the defaults "确定" and "取消".
            val dialog = YesOrNoDialog()
            val args = Bundle()
            args.putString(KEY_MESSAGE, message)
            args.putString(KEY_POSITIVE_TEXT, positiveText)
            args.putString(KEY_NEGATIVE_TEXT, negativeText)
            dialog.arguments = args
            return dialog
        }
    }

    interface YesOrNoDialogClickListener {
        fun onYesOrNoDialogPositive()

        fun onYesOrNoDialogNegative()
    }

    /**
     * Not saved in arguments, so it is null after the fragment is recreated and the buttons then
     * only dismiss.
     */
    private var yesOrNoDialogClickListener: YesOrNoDialogClickListener? = null

    /**
     * Passing null removes the callbacks. Both buttons then only dismiss.
     */
    fun setYesOrNoDialogClickListener(listener: YesOrNoDialogClickListener?) {
        yesOrNoDialogClickListener = listener
    }

    /**
     * With false, back press and outside touches no longer close the dialog, so only the buttons
     * do. DialogFragment keeps this across recreation.
     */
    fun setCancelableSet(cancelable: Boolean) {
        isCancelable = cancelable
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.CustomDialog)
        // Inflated with no parent, so the layout's root layout params are dropped. The window size
        // comes from R.style.CustomDialog and setContentView.
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_yes_or_no, null, false)
        val positive = view.findViewById<TextView>(R.id.positive)
        val negative = view.findViewById<TextView>(R.id.negative)
        // Arguments are null only for an instance not made by onNewInstance. The layout's own
        // texts then stay.
        arguments?.let {
            view.findViewById<TextView>(R.id.message).text = it.getString(KEY_MESSAGE)
            positive.text = it.getString(KEY_POSITIVE_TEXT)
            negative.text = it.getString(KEY_NEGATIVE_TEXT)
        }
        // Each button closes the dialog after telling the listener; back press and outside
        // touches close it without a callback, unless the caller made it not cancelable.
        positive.setOnClickListener {
            // The listener runs before dismiss(), while the dialog is still showing.
            yesOrNoDialogClickListener?.onYesOrNoDialogPositive()
            dismiss()
        }
        negative.setOnClickListener {
            yesOrNoDialogClickListener?.onYesOrNoDialogNegative()
            dismiss()
        }
        dialog.setContentView(view)
        return dialog
    }
}
