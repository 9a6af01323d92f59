/*
 * Lists saved common phrases in a dialog anchored to the bottom of the screen and reports one of
 * three actions to the listener: add a new phrase, use a phrase's text, or delete a phrase by id.
 * onNewInstance puts the list into the arguments. onCreateDialog reads it into
 * SelectPhrasesAdapter and routes row child clicks by view id. Each reported action also dismisses
 * the dialog. onStart sizes and places the window.
 */
package com.vellalor.doctorplus.ui.chatinquiry.detail.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.ui.chatinquiry.detail.adapter.SelectPhrasesAdapter
import com.vellalor.doctorplus.ui.chatinquiry.detail.bean.PhrasesBean
import com.vellalor.doctorplus.widget.DividerLine

/**
 * 常用语-选择
 */

class SelectPhrasesDialog : DialogFragment() {

    /**
     * Set through the setter. When it is null, the add, use and delete actions still dismiss the
     * dialog but report nothing.
     */
    private var onSelectPhrasesDialogClickListener: OnSelectPhrasesDialogClickListener? = null

    fun setOnSelectPhrasesDialogClickListener(listener: OnSelectPhrasesDialogClickListener) {
        onSelectPhrasesDialogClickListener = listener
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.CustomDialog)
        val view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_select_phrases, null, false)
        // Only signals that a new phrase is wanted; no text is passed from here.
        view.findViewById<TextView>(R.id.add_phrases).setOnClickListener {
            onSelectPhrasesDialogClickListener?.addPhrases()
            dismiss()
        }

        // requireArguments throws if the dialog was built with the plain constructor rather than
        // onNewInstance. The list itself may still be null and is passed to the adapter as is.
        val phrasess: ArrayList<PhrasesBean>? = requireArguments().getParcelableArrayList(KEY_PHRASESS)
        val adapter = SelectPhrasesAdapter(phrasess)
        view.findViewById<RecyclerView>(R.id.recycler_view).run {
            layoutManager = LinearLayoutManager(requireActivity())
            addItemDecoration(DividerLine())
            this.adapter = adapter
            // This library touch listener turns a tap into the adapter, the clicked child view and
            // the row position. Only the two ids below are handled, and taps on any other child do
            // nothing.
            addOnItemTouchListener(object : OnItemChildClickListener() {
                override fun onSimpleItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                    when (view?.id) {
                        // Deletion reports only the bean's id. If the item at that position is not
                        // a PhrasesBean, nothing is reported and the dialog stays open.
                        R.id.layout_delete -> {
                            val bean = adapter?.getItem(position) as? PhrasesBean
                            if (bean != null) {
                                onSelectPhrasesDialogClickListener?.onDelete(bean.id)
                                dismiss()
                            }
                        }
                        // Tapping the row body reports the phrase text for use and closes the
                        // dialog.
                        R.id.item_view -> {
                            val bean = adapter?.getItem(position) as? PhrasesBean
                            if (bean != null) {
                                onSelectPhrasesDialogClickListener?.onPositive(bean.phrase)
                                dismiss()
                            }
                        }
                    }
                }
            })
        }

        dialog.setContentView(view)

        return dialog
    }

    /**
     * Same window adjustment as on creation: after the dialog exists, it is pinned to the bottom
     * and stretched to full width.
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
        private const val KEY_PHRASESS = "KEY_PHRASESS"

        /**
         * Stores the list under KEY_PHRASESS in the arguments, where onCreateDialog expects it.
         * The listener must be set separately on the returned dialog.
         */
        fun onNewInstance(phrasess: ArrayList<PhrasesBean>): SelectPhrasesDialog {
            val dialog = SelectPhrasesDialog()
            val bundle = Bundle().apply {
                putParcelableArrayList(KEY_PHRASESS, phrasess)
            }
            dialog.arguments = bundle
            return dialog
        }
    }

    interface OnSelectPhrasesDialogClickListener {
        fun addPhrases()
        fun onPositive(phrase: String)
        fun onDelete(id: Long)
    }
}
