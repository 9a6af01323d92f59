/*
 * Presents a QR-code image, loaded from a file path, with download, two share actions and cancel.
 * onNewInstance puts the path in the fragment arguments. onCreateDialog decodes the image with
 * ImageUtil and wires each action to the matching OnSelectClickListener callback, and onStart then
 * pins the window to the bottom at full size. The listener is a plain field, not part of the
 * arguments, so the host must set it before a tap.
 */
package com.vellalor.doctorplus.widget

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.widget.tencentim.utils.ImageUtil

class ShareDialog : DialogFragment() {

    companion object {

        const val KEY_IMG_PATH = "KEY_IMG_PATH"

        fun onNewInstance(imgPath: String): ShareDialog {
            val dialog = ShareDialog()
            val args = Bundle()
            args.putString(KEY_IMG_PATH, imgPath)
            dialog.arguments = args
            return dialog
        }
    }

    var onDialogClickListener: OnSelectClickListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!, R.style.CustomDialog)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_share_doctor_qrcode, null, false)
        val imgShareDoctorQrCode = view.findViewById<ImageView>(R.id.img_share_doctor_qrcode)
        arguments?.let {
            // onNewInstance always stores a path, so the non-null assertion holds for dialogs made
            // through it and throws otherwise.
            val imgPath = it.getString(KEY_IMG_PATH)!!
            imgShareDoctorQrCode.setImageBitmap(ImageUtil.getBitmapFormPath(imgPath))
        }
        // Each action notifies the listener when one is set and then closes the dialog; with no
        // listener it only closes.
        view.findViewById<TextView>(R.id.tv_share_down_load).setOnClickListener {
            onDialogClickListener?.onDownLoad()
            dismiss()
        }
        view.findViewById<TextView>(R.id.tv_share_wechat_friend).setOnClickListener {
            onDialogClickListener?.onWechatFriend()
            dismiss()
        }

        view.findViewById<TextView>(R.id.tv_share_wechat_circle).setOnClickListener {
            onDialogClickListener?.onWechatCircle()
            dismiss()
        }

        view.findViewById<TextView>(R.id.tv_share_cancel).setOnClickListener {
            dismiss()
        }
        dialog.setContentView(view)
        return dialog
    }

    interface OnSelectClickListener {

        fun onDownLoad()

        fun onWechatFriend()

        fun onWechatCircle()
    }

    /**
     * Window attributes are changed in onStart, once the dialog's window exists, and are
     * reassigned so they take effect.
     */
    override fun onStart() {
        super.onStart()
        val window = dialog?.window
        val params = window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = params
    }
}
