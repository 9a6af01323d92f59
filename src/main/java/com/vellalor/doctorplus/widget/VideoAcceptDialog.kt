/*
 * Shows the details of one order and lets the user accept or decline it. onNewInstance stores the
 * OrderDetailBean as a Parcelable argument. onCreateDialog reads it into the bean field and fills
 * in the name, phone, sex and age, and illness text, and the button handlers reuse that field.
 * Accepting first checks the order id against the ids kept by BaseApplication and, when it
 * matches, reports a message instead. Both buttons dismiss the dialog whether or not a listener or
 * order is present.
 */
package com.vellalor.doctorplus.widget

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseApplication
import com.vellalor.doctorplus.ui.videoinquiry.detail.bean.OrderDetailBean

class VideoAcceptDialog : DialogFragment() {

    companion object {

        private const val KEY_BEAN = "KEY_BEAN"

        fun onNewInstance(bean: OrderDetailBean): VideoAcceptDialog {
            val dialog = VideoAcceptDialog()
            val args = Bundle()
            args.putParcelable(KEY_BEAN, bean)
            dialog.arguments = args
            return dialog
        }
    }

    var onClickListener: VideoAcceptDialogOnClickListener? = null
    private var bean: OrderDetailBean? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!, R.style.CustomDialog)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_video_accept, null, false)
        arguments?.let {
            // bean stays null if the arguments lack an order; the text views then keep their
            // layout content and the buttons fire no callback.
            bean = it.getParcelable(KEY_BEAN)
        }
        bean?.let {
            view.findViewById<TextView>(R.id.name).text = it.name
            view.findViewById<TextView>(R.id.phone).text = it.phone
            // Sex and age share one view, joined by a space: sex M and age 30 give "M 30".
            view.findViewById<TextView>(R.id.info).text = String.format("%s %s", it.sex, it.age)
            view.findViewById<TextView>(R.id.illness_desc).text = it.illnessDesc
        }

        view.findViewById<TextView>(R.id.negative).setOnClickListener {
            bean?.let { order ->
                onClickListener?.onNegative(order)
            }
            dismiss()
        }

        view.findViewById<TextView>(R.id.positive).setOnClickListener {
            bean?.let { order ->
                var cancelled = false

                // An order the user already cancelled must not be accepted
                BaseApplication.getUserCancelVideoOrderId().forEach { cancelledId ->
                    if (order.id.toString() == cancelledId) {
                        cancelled = true
                        // Returning from the forEach lambda skips only the current element, so the
                        // loop still runs over the remaining ids; cancelled stays set.
                        return@forEach
                    }
                }

                // The id is compared as text, so an order with id 42 is refused only if the stored
                // list holds "42". A match shows the message and skips onPositive.
                if (cancelled) {
                    onClickListener?.onShowMessage("该订单已取消.")
                } else {
                    onClickListener?.onPositive(order)
                }
            }
            dismiss()
        }

        dialog.setContentView(view)

        return dialog
    }

    interface VideoAcceptDialogOnClickListener {

        fun onPositive(bean: OrderDetailBean)

        fun onNegative(bean: OrderDetailBean)

        fun onShowMessage(message: String)
    }

    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val params = window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        // Height is left as is; only the bottom placement and full width are applied.
        window?.attributes = params
    }
}
