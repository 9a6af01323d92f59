/*
 * Displays one patient evaluation in a dialog anchored to the bottom of the screen at full width:
 * avatar, name, rating, comment, time and a grid of tags. The bean travels through the fragment
 * arguments from onNewInstance to onCreateDialog, which fills the views. onStart then repositions
 * the window. Only the cancel row closes the dialog from code.
 */
package com.vellalor.doctorplus.ui.chatinquiry.detail.dialog

import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.extend.loadImageExtendWithPlaceholder
import com.vellalor.doctorplus.ui.home.mine.evaluation.adapter.EvaluationTagTextAdapter
import com.vellalor.doctorplus.ui.home.mine.evaluation.bean.EvaluationCommentBean
import com.vellalor.doctorplus.widget.GridSpacingItemDecoration
import com.vellalor.doctorplus.widget.ProcessRatingBar

/**
 * 患者评价
 */

class PatientEvaluationDialog : DialogFragment() {


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.CustomDialog)
        val view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_patient_evaluation, null, false)

        // With no bean in the arguments, every field keeps its layout default and only the cancel
        // row is wired.
        arguments?.getParcelable<EvaluationCommentBean>(KEY_BEAN)?.let { bean ->
            view.findViewById<ImageView>(R.id.head_img).loadImageExtendWithPlaceholder(requireActivity(), bean.headImgUrl, R.mipmap.icon_default_protrait)
            view.findViewById<TextView>(R.id.patient_name).text = bean.patientName
            // The score is handed directly to the rating bar as its selected count.
            view.findViewById<ProcessRatingBar>(R.id.process_rating_bar).setSelectedNumber(bean.scope)
            view.findViewById<TextView>(R.id.context).text = bean.context
            view.findViewById<TextView>(R.id.create_time_str).text = bean.createTimeStr

            // Tags are laid out three per row.
            view.findViewById<RecyclerView>(R.id.tag_recyclerview).run {
                layoutManager = GridLayoutManager(requireActivity(), 3)
                // Guards against stacking a second spacing decoration if this RecyclerView is ever
                // configured again.
                if (itemDecorationCount <= 0) {
                    // Converts 5 dp to pixels with the display metrics. At a density of 2.0 that
                    // gives 10 px, and toInt truncates any fraction.
                    val marginJ = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.toFloat(), activity?.resources?.displayMetrics).toInt()
                    // Uses the same span count, 3, as the layout manager so the spacing lines up
                    // with the columns.
                    addItemDecoration(GridSpacingItemDecoration(3, marginJ, false))
                }
                adapter = EvaluationTagTextAdapter(bean.labelList)
            }
        }

        view.findViewById<LinearLayout>(R.id.layout_cancel).setOnClickListener {
            dismiss()
        }


        dialog.setContentView(view)
        return dialog
    }

    /**
     * Runs after the dialog exists, so its window is available. The attributes are read, changed,
     * and assigned back so the window applies the bottom gravity and full width.
     */
    override fun onStart() {
        super.onStart()
        val mWindow = dialog?.window
        val attributes = mWindow?.attributes
        attributes?.gravity = Gravity.BOTTOM
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        mWindow?.attributes = attributes
    }


    companion object {
        private const val KEY_BEAN = "KEY_BEAN"

        /**
         * Stores the bean under KEY_BEAN in the arguments Bundle, so it is kept with the fragment
         * and read back in onCreateDialog.
         */
        fun onNewInstance(commentBean: EvaluationCommentBean): PatientEvaluationDialog {
            val dialog = PatientEvaluationDialog()
            val bundle = Bundle().apply {
                putParcelable(KEY_BEAN, commentBean)
            }
            dialog.arguments = bundle
            return dialog
        }
    }

}
