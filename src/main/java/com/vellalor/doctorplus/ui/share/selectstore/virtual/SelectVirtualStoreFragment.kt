/*
 * Shows the single cloud store as a one-row list inside the store selection screen. initView sets
 * up the list and posts startFetchVirtualStore. subscribeUi wraps the one store from the response
 * in a list for the adapter. A tap turns the row into a StoreBean of its name and number, sets it
 * as the host activity's result and finishes that activity.
 */
package com.vellalor.doctorplus.ui.share.selectstore.virtual

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseFragment
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.share.selectstore.entity.bean.StoreBean
import com.vellalor.doctorplus.ui.share.selectstore.virtual.adapter.VirtualStoreAdapter
import com.vellalor.doctorplus.ui.share.selectstore.virtual.bean.VirtualStoreResponseData

/**
 * 选择门店：云端药店页. Shows the cloud store; tapping it hands it back to the caller of
 * SelectStoreActivity under KEY_RESULT_STORE, as a StoreBean like the entity stores.
 */
class SelectVirtualStoreFragment : BaseFragment<SelectVirtualStoreViewModel>() {

    private lateinit var virtualStoreAdapter: VirtualStoreAdapter

    companion object {
        /**
         * Takes no arguments, because the fragment reads nothing from a Bundle.
         */
        fun onNewInstance() = SelectVirtualStoreFragment()
    }

    override fun getContentViewId() = R.layout.fragment_select_virtual_store

    override fun initView() {
        // The list is found through requireView, so initView must run after the fragment's view
        // exists.
        val recyclerview = requireView().findViewById<RecyclerView>(R.id.recyclerview)
        recyclerview.layoutManager = LinearLayoutManager(activity)
        virtualStoreAdapter = VirtualStoreAdapter(null)
        virtualStoreAdapter.setOnItemClickListener { adapter, view, position ->
            val store = adapter.getItem(position) as VirtualStoreResponseData
            val intent = Intent()
            // Only the store name and number are copied into the StoreBean; the response's other
            // fields are not passed on.
            intent.putExtra("KEY_RESULT_STORE", StoreBean(store.storeName, store.storeNo))
            // The result goes to the host activity and finishing it ends the whole selection
            // screen. If the fragment has no activity, both calls are skipped.
            activity?.setResult(Activity.RESULT_OK, intent)
            activity?.finish()
        }
        recyclerview.adapter = virtualStoreAdapter

        viewModel.startFetchVirtualStore.value = true
    }

    override fun subscribeUi(viewModel: SelectVirtualStoreViewModel) {
        viewModel.virtualStoreResponse.observe(this, Observer {
            when (it?.status) {
                // The response holds one store, not a list, so it is wrapped in a one-element
                // list. setNewData replaces whatever was shown before.
                Status.SUCCESS -> it.data?.let { store -> virtualStoreAdapter.setNewData(arrayListOf(store)) }
                Status.ERROR -> showToast(it.message)
            }
        })
    }

    override fun onClick(v: View?) {
    }
}
