/*
 * Shows a modal prompt with one message and one button, built from the dialog_improve_register
 * layout and the CustomDialog style. newInstance stores both texts in the fragment arguments, and
 * onCreateDialog reads them back when the dialog is built. A click on the button calls the
 * listener and then dismisses the dialog.
 */
package com.vellalor.doctorplus.ui.register.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.vellalor.doctorplus.R

class ImproveRegisterDialog : DialogFragment() {

    interface OnDialogClickListener {
        fun onPositive()
    }

    companion object {

        private const val KEY_CONTENT = "KEY_CONTENT"
        private const val KEY_POSITIVE_TEXT = "KEY_POSITIVE_TEXT"

        fun newInstance(
                content: String = "该账号需要完善医师信息\n请前去补充",
                positiveText: String = "确定"
        ): ImproveRegisterDialog {

            return ImproveRegisterDialog().apply {

                arguments = Bundle().apply {

                    putString(KEY_CONTENT, content)
                    putString(KEY_POSITIVE_TEXT, positiveText)
                }
            }
        }
    }

    /**
     * These are plain fields and are not stored in arguments, so they take effect only if set
     * before onCreateDialog runs. A recreated dialog falls back to true and null.
     */
    var cancelableSet = true
    var onClickListener: OnDialogClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = Dialog(context!!, R.style.CustomDialog)

        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_improve_register, null, false)

        val contentView = view.findViewById<TextView>(R.id.content)
        val positiveButton = view.findViewById<TextView>(R.id.positive_button)

        arguments?.let {

            // A missing key gives an empty string rather than null.
            contentView.text = it.getString(KEY_CONTENT, "")
            positiveButton.text = it.getString(KEY_POSITIVE_TEXT, "")
        }

        positiveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(clickedView: View?) {

                // The listener runs before dismiss, and a null listener just closes the dialog.
                onClickListener?.onPositive()
                dismiss()
            }
        })

        isCancelable = cancelableSet
        dialog.setContentView(view)

        return dialog
    }
}
