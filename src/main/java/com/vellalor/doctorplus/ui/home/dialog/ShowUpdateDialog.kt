/*
 * Shows an update prompt that cannot be cancelled, built from a VersionBean passed in arguments.
 * Callers create it with onNewInstance, set onShowUpdateClickLinstener, then show it.
 * onCreateDialog reads the bean, shows its explain text and wires the buttons. The positive button
 * hands the bean to the listener, then dismisses.
 */
package com.vellalor.doctorplus.ui.home.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.home.bean.VersionBean

class ShowUpdateDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity!!, R.style.CustomDialog)
        val inflate =
            LayoutInflater.from(activity).inflate(R.layout.dialog_show_update, null, false)
        val versionText: TextView = inflate.findViewById(R.id.update_text)
        val negative: Button = inflate.findViewById(R.id.negative)
        arguments?.apply {
            // The !! throws if arguments exist but hold no bean under the key.
            val bean: VersionBean = getParcelable(KEY_UPDATE_BEAN)!!
            versionText.text = bean.explain
            inflate.findViewById<Button>(R.id.positive).setOnClickListener {
                // The listener is optional; with none set, the click only dismisses.
                onShowUpdateClickLinstener?.onPositiveClick(bean)
                dismiss()
            }
            // Forced updates cannot be dismissed
            if (bean.updateFlag == 1) {
                negative.visibility = View.GONE
            }
        }
        negative.setOnClickListener {
            dismiss()
        }

        // Blocks dismissal by back press or outside tap, so only the buttons close it. When
        // updateFlag is 1, only the positive button is left.
        isCancelable = false
        dialog.setContentView(inflate)
        return dialog
    }


    interface OnShowUpdateClickLinstener {
        fun onPositiveClick(updateBean: VersionBean)
    }

    /**
     * This is not kept in arguments, so it is null after the fragment is recreated and must be set
     * again.
     */
    var onShowUpdateClickLinstener: OnShowUpdateClickLinstener? = null

    companion object {
        private const val KEY_UPDATE_BEAN: String = "KEY_UPDATE_BEAN"
        fun onNewInstance(updateBean: VersionBean): ShowUpdateDialog {
            val showUpdateDialog = ShowUpdateDialog()
            val args = Bundle()
            args.putParcelable(KEY_UPDATE_BEAN, updateBean)
            showUpdateDialog.arguments = args
            return showUpdateDialog
        }
    }

}
