/*
 * Shows a dialog with a text field for a new common phrase. The positive button checks the length
 * and either passes the text to the listener and closes, or keeps the dialog open and asks the
 * listener to show a toast. The negative button only closes.
 */
package com.vellalor.doctorplus.ui.chatinquiry.detail.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.vellalor.doctorplus.R

/**
 * 常用语-添加
 */

class AddPhrasesDialog : DialogFragment() {

    /**
     * The caller assigns this after creating the dialog. If it is null, a valid phrase still
     * closes the dialog but nothing is reported.
     */
    var onDialogClickListener: OnAddPhrasesDialogClickListener? = null


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext())
        val view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_add_phrases, null, false)
        val editText = view.findViewById<EditText>(R.id.edit_text)
        view.findViewById<TextView>(R.id.negative).setOnClickListener {
            dismiss()
        }

        view.findViewById<TextView>(R.id.positive).setOnClickListener {
            val phrase = editText.text.toString()
            // Kotlin length counts UTF-16 units, so 200 passes while 201 leaves the dialog open
            // with the warning toast.
            if (phrase.length <= 200) {
                onDialogClickListener?.onPositive(phrase)
                dismiss()
            } else {
                onDialogClickListener?.showDialogToast("常用语不能超过200字.")
            }
        }
        dialog.setContentView(view)

        return dialog
    }


    companion object {

        /**
         * Takes no arguments, so the listener must be assigned on the returned instance for any
         * result to arrive.
         */
        fun onNewInstance(): AddPhrasesDialog {
            val dialog = AddPhrasesDialog()
            return dialog
        }
    }

    interface OnAddPhrasesDialogClickListener {
        fun onPositive(editText: String)
        fun showDialogToast(message: String)
    }


}
