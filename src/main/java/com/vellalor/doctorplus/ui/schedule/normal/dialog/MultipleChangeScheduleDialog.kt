/*
 * Shows a dialog that sets one enable flag (1 or 0) and one number on a whole list of ScheduleBean
 * items at once. onNewInstance puts the list into the fragment arguments, and onCreateDialog reads
 * it back into a MultipleScheduleAdapter shown in a two-column grid. While the user edits, the
 * chosen values are kept in allEnable and allNum. Pressing positive copies both values onto every
 * item of the adapter's data, hands that list to the listener and then dismisses.
 */
package com.vellalor.doctorplus.ui.schedule.normal.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.schedule.bean.ScheduleBean
import com.vellalor.doctorplus.ui.schedule.normal.adapter.MultipleScheduleAdapter
import com.vellalor.doctorplus.widget.GridSpacingItemDecoration

/**
 *多个值修改停诊dialog
 */
class MultipleChangeScheduleDialog : DialogFragment() {

    /**
     * Set from outside after construction rather than through arguments; while it is null,
     * positive still writes the values and dismisses but reports nothing.
     */
    private var clickListener: ChangeDialogClickListener? = null
    fun setClickListener(listener: ChangeDialogClickListener?) { clickListener = listener }

    /**
     * Shared values that positive applies to every bean: allEnable is 1 when the switch is on and
     * 0 when it is off, and it starts at 1 to match the switch being checked below; allNum starts
     * at 5 until the number field holds text.
     */
    var allEnable: Int = 1
    var allNum: Int = 5

    /**
     * Stays null when there are no arguments, in which case positive only dismisses.
     */
    var multipleScheduleAdapter: MultipleScheduleAdapter? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context!!
        val dialog = Dialog(context, R.style.CustomDialog)
        val inflate =
            LayoutInflater.from(activity).inflate(R.layout.dialog_multiplechange_schedule, null, false)

        // The list must be stored under KEY_BEANS; if arguments exist without it, the !! throws
        // while the dialog is built.
        arguments?.let { args ->
            val list = args.getParcelableArrayList<ScheduleBean>(KEY_BEANS)!!
            multipleScheduleAdapter = MultipleScheduleAdapter(list)
            val timestrRecyclerview = inflate.findViewById<RecyclerView>(R.id.timestr_recyclerview)
            timestrRecyclerview.layoutManager =
                GridLayoutManager(context, 2)
            // 10dp converted to pixels for the current screen density and passed to the grid
            // decoration as its spacing.
            val itemOffset = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10F, resources.displayMetrics
            ).toInt()
            timestrRecyclerview.addItemDecoration(
                GridSpacingItemDecoration(2, itemOffset, false)
            )
            timestrRecyclerview.adapter = multipleScheduleAdapter
        }
        val switchEnable = inflate.findViewById<Switch>(R.id.switch_enable)
        val editNum = inflate.findViewById<EditText>(R.id.edit_num)
        switchEnable.isChecked = true
        switchEnable.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                // Only a change made by the user's press updates allEnable; a checked state set
                // from code leaves it as it is.
                if (buttonView!!.isPressed){
                    allEnable = if (isChecked) 1 else 0
                }
            }
        })
        editNum.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    // Clearing the field leaves allNum at its last value; text that is not a valid
                    // Int makes toInt throw.
                    if (s.toString().isNotEmpty()) {
                        allNum = s.toString().toInt()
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

        // The buttons don't change allNum directly: they set the text, and the watcher above
        // parses it back, e.g. allNum 5 gives text "4" and then allNum 4. The bounds 0 and 999999
        // hold only for these buttons, not for typed input.
        inflate.findViewById<ImageView>(R.id.img_num_decrease).setOnClickListener {
            if (allNum > 0) {
                editNum.setText((allNum - 1).toString())
            }
        }
        inflate.findViewById<ImageView>(R.id.img_num_increase).setOnClickListener {
            if (allNum < 999999) {
                editNum.setText((allNum + 1).toString())
            }
        }
        inflate.findViewById<TextView>(R.id.negative).setOnClickListener { dismiss() }
        inflate.findViewById<TextView>(R.id.positive).setOnClickListener {
            // Positive does nothing while the field is empty, so the dialog stays open.
            if (editNum.text.toString().isNotEmpty()) {
                multipleScheduleAdapter?.let {
                    val list = it.data
                    // Every bean gets the same num and enable, replacing whatever each slot had
                    // before.
                    list.forEach { bean ->
                        bean.num = allNum
                        bean.enable = allEnable
                    }
                    clickListener?.onPositive(list)
                }
                dismiss()
            }
        }
        dialog.setContentView(inflate)
        return dialog
    }

    interface ChangeDialogClickListener {
        fun onPositive(beans: List<ScheduleBean>)
    }

    companion object {
        private const val KEY_BEANS = "KEY_BEANS"
        fun onNewInstance(beans: ArrayList<ScheduleBean>): MultipleChangeScheduleDialog {
            val dialog = MultipleChangeScheduleDialog()
            val bundle = Bundle()
            bundle.putParcelableArrayList(KEY_BEANS, beans)
            dialog.arguments = bundle
            return dialog
        }
    }
}
