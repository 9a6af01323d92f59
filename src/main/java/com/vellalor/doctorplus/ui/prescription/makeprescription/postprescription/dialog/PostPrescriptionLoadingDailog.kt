/*
 * Shows a modal loading dialog whose image animates a LoadingDrawable. onCreateDialog builds the
 * view and starts the drawable, and onDismiss stops it, so the animation runs only while the
 * dialog is open.
 */
package com.vellalor.doctorplus.ui.prescription.makeprescription.postprescription.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.makeprescription.postprescription.loading.LoadingDrawable

class PostPrescriptionLoadingDailog : DialogFragment() {

    companion object {
        fun onNewInstance(): PostPrescriptionLoadingDailog {
            return PostPrescriptionLoadingDailog()
        }
    }

    /**
     * Null until onCreateDialog runs, so the safe calls tolerate a dismiss without a drawable.
     */
    private var mLoadingDrawable: LoadingDrawable? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The !! throws if the fragment has no context.
        val dialog = Dialog(context!!)
        val view =
            LayoutInflater.from(activity)
                .inflate(R.layout.dialog_postprescription_loading, null, false)
        mLoadingDrawable = LoadingDrawable(activity)
        view.findViewById<ImageView>(R.id.loading_img).setImageDrawable(mLoadingDrawable)
        mLoadingDrawable?.start()
        dialog.setContentView(view)
        // Back presses and outside touches won't close it, so the owner must dismiss it in code.
        isCancelable = false
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        mLoadingDrawable?.stop()
    }
}
