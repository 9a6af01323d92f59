/*
 * Shows a full-width dialog pinned to the bottom of the screen, with two choices and a cancel row.
 * Each choice reports to an optional listener and then closes the dialog. onCreateDialog inflates
 * the layout and wires the taps, and onStart later moves and resizes the window once it exists.
 * The first choice is shown only when NonCachedSharedPreferencesManager.isContainChineseMedicine()
 * returns true.
 */
package com.vellalor.doctorplus.ui.chatinquiry.detail.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager

class SelectRxtypeDialog : DialogFragment() {

    /**
     * The listener is held only in this instance, so set it before showing. A copy rebuilt by the
     * system after recreation starts with null, and its taps only dismiss.
     */
    private var onDialogClickListener: OnSelectRxtypeDialogClickListener? = null

    fun setOnDialogClickListener(listener: OnSelectRxtypeDialogClickListener) {
        onDialogClickListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!, R.style.CustomDialog)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_select_rxtype, null, false)

        val traditional = view.findViewById<TextView>(R.id.traditional_medicine).apply {
            visibility = if (!NonCachedSharedPreferencesManager.isContainChineseMedicine()) View.GONE else View.VISIBLE
            setOnClickListener {
                onDialogClickListener?.onTraditional()
                dismiss()
            }
        }

        val modern = view.findViewById<TextView>(R.id.modern_medicine).apply {
            setOnClickListener {
                onDialogClickListener?.onModern()
                dismiss()
            }
        }

        view.findViewById<TextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }

        dialog.setContentView(view)
        return dialog
    }

    /**
     * This runs after the dialog's window exists, which is why the gravity and width are set here
     * and not in onCreateDialog. Assigning the changed attributes back to the window is what
     * applies them.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val params = window?.attributes
        params?.apply {
            gravity = Gravity.BOTTOM
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        window?.attributes = params
    }

    interface OnSelectRxtypeDialogClickListener {
        fun onTraditional()
        fun onModern()
    }

    companion object {
        fun onNewInstance(): SelectRxtypeDialog {
            return SelectRxtypeDialog()
        }
    }
}
