/*
 * Shows a dialog where the user picks one of three preset remarks in a four-column grid, or types
 * free text when the last entry is chosen, and reports the result for a caller-given position. The
 * position travels through the fragment arguments set by onNewInstance and is read back in
 * onCreateDialog. Results go out only through onClickListener; if it is unset, confirming
 * dismisses the dialog without reporting anything.
 */
package com.vellalor.doctorplus.ui.make.dialog

import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.prescription.widget.adapter.RemarkAdapter
import com.vellalor.doctorplus.widget.GridSpacingItemDecoration

class ReeditRemarkDialog : DialogFragment() {

    /**
     * Index the remark belongs to in the caller's data; it is echoed back unchanged in
     * onReeditSuccess and defaults to 0 when no arguments were set.
     */
    private var position: Int = 0
    private val remarkList = listOf("先煎", "后下", "自定义")
    var onClickListener: OnReeditRemarkDialogClickListener? = null

    companion object {
        private const val KEY_POSITION = "KEY_POSITION"

        /**
         * Keeps the position in the fragment arguments rather than a field, so it is still there
         * when the system recreates the fragment.
         */
        fun onNewInstance(position: Int): ReeditRemarkDialog {
            val fragment = ReeditRemarkDialog()
            val arguments = Bundle()
            arguments.putInt(KEY_POSITION, position)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        arguments?.let {
            position = it.getInt(KEY_POSITION, 0)
        }
        val dialog = Dialog(context!!, R.style.CustomDialog)
        val dialogView =
            LayoutInflater.from(activity)
                .inflate(R.layout.dialog_reedit_remark, null, false)
        dialogView.findViewById<LinearLayout>(R.id.layout_delete).setOnClickListener {
            dismiss()
        }

        val rvRemark = dialogView.findViewById<RecyclerView>(R.id.rv_remark)
        val dialogRemarkEt = dialogView.findViewById<EditText>(R.id.dialog_remark_et)

        // Converts 10dp to pixels for the grid gaps; at a density of 2.0 this gives 20f, which
        // toInt turns into 20.
        val spacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            10f,
            resources.displayMetrics
        )
        rvRemark.layoutManager = GridLayoutManager(context, 4)
        rvRemark.addItemDecoration(GridSpacingItemDecoration(4, spacing.toInt(), false))

        val remarkAdapter = RemarkAdapter(remarkList)
        // The lambda's position is the tapped index and shadows the field. Tapping the item that
        // is already selected does nothing, and the text box is shown only for the last entry.
        remarkAdapter.setOnItemClickListener { adapter, view, position ->
            if (remarkAdapter.selected == position) return@setOnItemClickListener
            remarkAdapter.changeSelect(position)
            dialogRemarkEt.visibility =
                if (position == remarkList.size - 1) View.VISIBLE else View.GONE
        }
        rvRemark.adapter = remarkAdapter

        dialogView.findViewById<TextView>(R.id.negative).setOnClickListener {
            dismiss()
        }
        dialogView.findViewById<TextView>(R.id.positive).setOnClickListener {
            // The last entry stands for custom text, so the typed remark is sent instead of a
            // preset label.
            if (remarkAdapter.selected == remarkList.size - 1) {
                //自定义
                if (dialogRemarkEt.text.toString().replace(" ", "").isEmpty()) {
                    onClickListener?.onShowMessage("请输入自定义备注")
                } else {
                    onClickListener?.onReeditSuccess(position, dialogRemarkEt.text.toString())
                    dismiss()
                }
            } else {
                // A preset choice sends the label at the adapter's selected index.
                onClickListener?.onReeditSuccess(
                    position,
                    remarkList[remarkAdapter.selected]
                )
                dismiss()
            }
        }

        dialog.setContentView(dialogView)
        return dialog
    }

    interface OnReeditRemarkDialogClickListener {
        fun onReeditSuccess(position: Int, remark: String)
        fun onShowMessage(msg: String)
    }
}
