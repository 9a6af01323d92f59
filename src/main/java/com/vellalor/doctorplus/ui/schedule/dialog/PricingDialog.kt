/*
 * Builds its own Dialog from dialog_pricing in onCreateDialog and reports the outcome through
 * PricingDialogClickListener. onPositive gets the entered price, onNegative is called on cancel,
 * and needShowToast is called when the entry is refused. The starting price travels in the
 * fragment arguments set by onNewInstance, so it is read back each time the dialog is created. The
 * listener is a plain field set by setClickListener and is not kept in the arguments.
 */
package com.vellalor.doctorplus.ui.schedule.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.vellalor.doctorplus.R

/**
 * Asks for the price of a booked consultation, in whole yuan, starting from the current one. An
 * empty or zero price is not taken: the listener is asked to show why and the dialog stays.
 */
class PricingDialog : DialogFragment() {

    private var clickListener: PricingDialogClickListener? = null

    fun setClickListener(listener: PricingDialogClickListener?) {
        clickListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.CustomDialog)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_pricing, null, false)
        val editPrice = view.findViewById<EditText>(R.id.edit_price)
        // Missing arguments or a price of 0 or less leave the field empty; for example, 50 shows
        // "50" and 0 shows nothing.
        val price = arguments?.getInt(KEY_PRICE) ?: 0
        if (price > 0) {
            editPrice.setText(price.toString())
        }
        view.findViewById<TextView>(R.id.negative).setOnClickListener {
            clickListener?.onNegative()
            dismiss()
        }
        view.findViewById<TextView>(R.id.positive).setOnClickListener {
            val text = editPrice.text.toString()
            // Empty text or a parsed value of 0 keeps the dialog open. For example, "0" or "00" is
            // refused, while "30" goes to onPositive as 30 and closes the dialog.
            if (text.isEmpty() || text.toInt() == 0) {
                clickListener?.needShowToast("请输入问诊价格")
            } else {
                clickListener?.onPositive(text.toInt())
                dismiss()
            }
        }
        dialog.setContentView(view)
        return dialog
    }

    interface PricingDialogClickListener {
        fun onPositive(pric: Int)

        fun needShowToast(message: String)

        fun onNegative()
    }

    companion object {
        private const val KEY_PRICE = "KEY_PRICE"

        fun onNewInstance(price: Int): PricingDialog {
            val dialog = PricingDialog()
            val bundle = Bundle()
            bundle.putInt(KEY_PRICE, price)
            dialog.arguments = bundle
            return dialog
        }
    }
}
