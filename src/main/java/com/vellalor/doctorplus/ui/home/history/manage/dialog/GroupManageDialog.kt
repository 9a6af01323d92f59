/*
 * Shows a dialog with a text field for creating or renaming a group. The factory stores an
 * optional GroupListBean in the arguments, and onCreateDialog reads it back and fills the field
 * with its name. A caller must set clickListener to receive results. Confirming either reports a
 * validation message, or hands back a bean carrying the typed name and closes the dialog.
 */
package com.vellalor.doctorplus.ui.home.history.manage.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.home.history.manage.bean.GroupListBean

class GroupManageDialog:DialogFragment() {
    companion object {
        private const val KEY_GROUP_BEAN = "KEY_GROUP_BEAN"

        /**
         * Use this factory rather than the constructor so the bean sits in the arguments that the
         * framework restores when it recreates the fragment. Passing null opens the dialog with an
         * empty field.
         */
        fun onNewInstance(bean: GroupListBean?): GroupManageDialog {
            return GroupManageDialog().apply {
                val bundle = Bundle()
                bundle.putParcelable(KEY_GROUP_BEAN,bean)
                arguments = bundle
            }
        }
    }

    interface OnGroupManageDialogClickListener{
        fun onShowMessage(msg:String)

        fun onGroupManageDialogPositive(bean:GroupListBean)
    }
    var clickListener:OnGroupManageDialogClickListener? = null

    private var bean:GroupListBean? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!, R.style.CustomDialog)
        val v =  LayoutInflater.from(activity).inflate(R.layout.dialog_edit_group,null,false)
        val editText = v.findViewById<EditText>(R.id.edit_group_name)
        arguments?.apply {
            this@GroupManageDialog.bean = getParcelable(KEY_GROUP_BEAN)
        }
        bean?.apply {
            editText.setText(groupsName)
        }
        v.findViewById<LinearLayout>(R.id.layout_cancel)
            .setOnClickListener { dismiss() }
        v.findViewById<TextView>(R.id.negative)
            .setOnClickListener {
                dismiss()
            }
        v.findViewById<TextView>(R.id.positive)
            .setOnClickListener {
                // Spaces are stripped only for this check, so a name made only of spaces counts as
                // empty and triggers the prompt message instead of a result.
                val content = editText.text.toString().replace(" ","")
                if (content.isEmpty()){
                    clickListener?.onShowMessage("请输入组名")
                }else{
                    if (this.bean == null){
                        // When the arguments held no bean, the listener receives a new
                        // GroupListBean with id 0.
                        this.bean = GroupListBean(0,"")
                    }
                    this.bean?.apply {
                        // The stored name is the raw field text with its spaces kept, not the
                        // stripped content used for the check.
                        this.groupsName = editText.text.toString()
                        clickListener?.onGroupManageDialogPositive(this)
                    }
                    dismiss()
                }
            }
        dialog.setContentView(v)

        return dialog
    }
}
