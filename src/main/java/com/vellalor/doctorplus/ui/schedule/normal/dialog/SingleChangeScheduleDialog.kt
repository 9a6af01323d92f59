/*
 * Shows a dialog for editing one ScheduleBean: its time text, its enable flag (1 or 0) and its
 * number. onNewInstance stores the bean in the arguments, and onCreateDialog reads it into the
 * bean field and fills the views from it. The switch, the text watcher and the plus and minus
 * buttons all write straight into that same bean. The positive button hands the bean to the
 * listener and then dismisses.
 */
package com.vellalor.doctorplus.ui.schedule.normal.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.schedule.bean.ScheduleBean

/**
 *单个值修改停诊、开诊、额号dialog
 */
class SingleChangeScheduleDialog : DialogFragment() {
    /**
     * Null when the arguments are missing or hold nothing under KEY_BEAN; every handler then skips
     * the bean, and positive sends nothing.
     */
    private var bean: ScheduleBean? = null
    private var clickListener: ChangeDialogClickListener? = null
    /**
     * Set after construction, not through arguments; while it is null, positive still updates the
     * bean and dismisses without a callback.
     */
    fun setClickListener(listener: ChangeDialogClickListener?) { clickListener = listener }
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context!!
        val dialog = Dialog(context, R.style.CustomDialog)

        val inflate = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_singlechange_schedule, null, false)
        val switchEnable = inflate.findViewById<Switch>(R.id.switch_enable)
        val editNum = inflate.findViewById<EditText>(R.id.edit_num)

        arguments?.let {
            bean = it.getParcelable(KEY_BEAN)
        }

        bean?.let {
            editNum.setText(it.num.toString())
            inflate.findViewById<TextView>(R.id.time_str).text = it.timeStr
            // The switch opens as the slot is, on for enable 1; the positive button reads the
            // switch again, so this is what gets saved unless the user changes it.
            switchEnable.isChecked =  it.enable == 1
        }

        switchEnable.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
               // Reacts only to presses, so setting isChecked from code does not reach the bean.
               if (buttonView!!.isPressed){
                   bean?.enable = if (isChecked) 1 else 0
               }
            }
        })
        editNum.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // An emptied field keeps the previous num; text that is not a valid Int makes
                    // toInt throw.
                    if (s.toString().isNotEmpty()) {
                        bean?.num = s.toString().toInt()
                    }
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {

            }

        })

        // Like the plus button below, this edits the text rather than num, and the watcher then
        // stores the parsed value, e.g. num 3 becomes text "2" and then num 2. Steps stop at 0 and
        // 999999, limits that typed input does not enforce.
        inflate.findViewById<ImageView>(R.id.img_num_decrease)
            .setOnClickListener {
                bean?.let {
                    if (it.num > 0) {
                        editNum.setText((it.num - 1).toString())
                    }
                }
            }
        inflate.findViewById<ImageView>(R.id.img_num_increase).setOnClickListener {
            bean?.let {
                if (it.num < 999999) {
                    editNum.setText((it.num + 1).toString())
                }
            }
        }
        inflate.findViewById<TextView>(R.id.negative).setOnClickListener {
            dismiss()
        }
        inflate.findViewById<TextView>(R.id.positive).setOnClickListener {
            // Nothing happens while the number field is empty. The enable value is taken again
            // from the switch here, so the saved flag always follows what the switch shows,
            // whether or not the press listener ran.
            if(editNum.text.toString().isNotEmpty()){
                bean?.let { bean ->

                    bean.enable = if(switchEnable.isChecked) 1 else 0

                    clickListener?.onPositive(bean)
                }
                dismiss()
            }
        }

        dialog.setContentView(inflate)
        return dialog
    }

    interface ChangeDialogClickListener {
        fun onPositive(bean: ScheduleBean)
    }

    companion object {
        private const val KEY_BEAN = "KEY_BEAN"
        fun onNewInstance(bean: ScheduleBean): SingleChangeScheduleDialog {
            val dialog = SingleChangeScheduleDialog()
            val bundle = Bundle()
            bundle.putParcelable(KEY_BEAN, bean)
            dialog.arguments = bundle
            return dialog
        }
    }
}
