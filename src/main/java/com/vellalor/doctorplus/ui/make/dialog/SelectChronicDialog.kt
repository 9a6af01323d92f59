/*
 * Asks a yes-or-no question and reports the answer as a boolean through onPositive when the user
 * confirms. The answer starts as yes. Each tap on an option updates the flag and swaps the two
 * check icons so only that option looks checked. The negative button and the cancel area dismiss
 * without any callback.
 */
package com.vellalor.doctorplus.ui.make.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.vellalor.doctorplus.R

class SelectChronicDialog : DialogFragment() {

    /**
     * Defaults to true, so confirming without tapping either option reports true.
     */
    private var chronic = true
    var onClickListener: OnSelectChronicDialogClickListener? = null

    companion object {

        fun onNewInstance(): SelectChronicDialog {
            return SelectChronicDialog()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!, R.style.CustomDialog)
        val dialogView =
            LayoutInflater.from(activity).inflate(R.layout.dialog_select_chronic, null, false)
        dialogView.findViewById<LinearLayout>(R.id.layout_cancel).setOnClickListener {
            dismiss()
        }

        val ivYes = dialogView.findViewById<ImageView>(R.id.flag_yes_chromic)
        val ivNo = dialogView.findViewById<ImageView>(R.id.flag_no_chromic)

        // The yes and no handlers must set opposite icons, or both options could look checked at
        // the same time.
        dialogView.findViewById<LinearLayout>(R.id.layout_yes_chronic).setOnClickListener {
            chronic = true
            ivYes.setImageResource(R.mipmap.icon_single_round_check_true2)
            ivNo.setImageResource(R.mipmap.icon_single_round_check_false)
        }
        dialogView.findViewById<LinearLayout>(R.id.layout_no_chronic).setOnClickListener {
            chronic = false
            ivYes.setImageResource(R.mipmap.icon_single_round_check_false)
            ivNo.setImageResource(R.mipmap.icon_single_round_check_true2)
        }

        dialogView.findViewById<TextView>(R.id.negative).setOnClickListener {
            dismiss()
        }
        dialogView.findViewById<TextView>(R.id.positive).setOnClickListener {
            // The listener is called before dismiss, and nothing is reported if no listener is
            // set.
            onClickListener?.onPositive(chronic)
            dismiss()
        }

        // Back presses and outside taps cannot close the dialog; only the cancel area and the two
        // buttons dismiss it.
        isCancelable = false
        dialog.setContentView(dialogView)
        return dialog
    }

    interface OnSelectChronicDialogClickListener {
        fun onPositive(chronic: Boolean)
    }
}
