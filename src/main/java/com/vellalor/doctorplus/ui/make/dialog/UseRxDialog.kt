/*
 * Shows a confirmation dialog whose message and button labels depend on two arguments from
 * onNewInstance: a mix flag and a text listing items that lack stock. With the flag set, an extra
 * mix line is shown and both buttons get alternative labels; otherwise they read as confirm and
 * cancel. Either button calls its listener method and then dismisses the dialog, which cannot be
 * closed any other way.
 */
package com.vellalor.doctorplus.ui.make.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.vellalor.doctorplus.R

class UseRxDialog : DialogFragment() {

    var onClickListener: UseRxDialogClickListener? = null

    companion object {
        private const val KEY_MIX_TEXT = "KEY_MIX_TEXT"
        private const val KEY_STOCK_TEXT = "KEY_STOCK_TEXT"

        /**
         * Both values go into the fragment arguments, and onCreateDialog reads them back from
         * there.
         */
        fun onNewInstance(mix: Boolean, stockText: String): UseRxDialog {
            val fragment = UseRxDialog()
            val arguments = Bundle()
            arguments.putBoolean(KEY_MIX_TEXT, mix)
            arguments.putString(KEY_STOCK_TEXT, stockText)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!, R.style.CustomDialog)
        val dialogView =
            LayoutInflater.from(activity).inflate(R.layout.dialog_use_rx, null, false)

        val mixText = dialogView.findViewById<TextView>(R.id.dialog_mix)
        val stockText = dialogView.findViewById<TextView>(R.id.dialog_stock)
        val positive = dialogView.findViewById<TextView>(R.id.positive)
        val negative = dialogView.findViewById<TextView>(R.id.negative)

        // Stays false when no arguments are set, which selects the confirm and cancel labels.
        var isMixStock = false
        arguments?.let { arg ->
            isMixStock = arg.getBoolean(KEY_MIX_TEXT, false)
            mixText.visibility = if (isMixStock) View.VISIBLE else View.GONE

            // The non-null assertion means the dialog must be built through onNewInstance. The
            // stock text is inserted into a fixed message, and that message line is hidden when
            // the text is empty.
            val stockTxt = arg.getString(KEY_STOCK_TEXT)!!
            val str = String.format("处方中药物%s缺少库存，无法加入处方，只能加入有库存的其他药物", stockTxt)
            stockText.text = str
            stockText.visibility = if (stockTxt.isNotEmpty()) View.VISIBLE else View.GONE
        }

        // The labels follow the same flag that shows the mix line, so the two buttons and that
        // line always change together.
        positive.text = if (isMixStock) "混合使用" else "确认"
        negative.text = if (isMixStock) "单独使用该处方" else "取消"

        negative.setOnClickListener {
            onClickListener?.onUseRxDialogNegative()
            dismiss()
        }
        positive.setOnClickListener {
            onClickListener?.onUseRxDialogPositive()
            dismiss()
        }

        // Turns off back-press and outside-tap dismissal, so each close goes through one of the
        // two listener calls.
        isCancelable = false
        dialog.setContentView(dialogView)
        return dialog
    }

    interface UseRxDialogClickListener {
        fun onUseRxDialogNegative()
        fun onUseRxDialogPositive()
    }
}
