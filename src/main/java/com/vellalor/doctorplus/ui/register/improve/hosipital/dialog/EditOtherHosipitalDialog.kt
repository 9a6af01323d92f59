/*
 * Shows a dialog in the CustomDialog style with one text field and two buttons. The positive
 * button passes the typed text to onDialogClickListener and then closes the dialog, and the
 * negative button only closes it. Callers get an instance from onNewInstance, set the listener and
 * then show the dialog.
 */
package com.vellalor.doctorplus.ui.register.improve.hosipital.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.vellalor.doctorplus.R

class EditOtherHosipitalDialog : DialogFragment() {

    var onDialogClickListener: EditOtherHosipitalDialogClickListener? = null

    companion object {
        fun onNewInstance() = EditOtherHosipitalDialog()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // context!! throws if the fragment is not attached when the dialog is built.
        val dialog = Dialog(context!!, R.style.CustomDialog)
        @SuppressLint("InflateParams")
        val rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_edit_other_hosipital, null, false)
        val dialogEditContent = rootView.findViewById<EditText>(R.id.dialog_edit_content)

        rootView.findViewById<Button>(R.id.negative).setOnClickListener { dismiss() }
        rootView.findViewById<Button>(R.id.positive).setOnClickListener {
            onDialogClickListener?.onPositive(dialogEditContent.text.toString())
            dismiss()
        }

        dialog.setContentView(rootView)
        return dialog
    }

    interface EditOtherHosipitalDialogClickListener {
        fun onPositive(editHosipitalName: String)
    }
}
