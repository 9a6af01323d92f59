/*
 * Shows a list of groups and lets the user add, rename or delete them through dialogs. Each action
 * first calls showPostLoading, then writes its input to a LiveData on the view model
 * (addGroupName, updateGroup or deleteId). The matching response observer in subscribeUi closes
 * the loading view, then either shows the error message or sets startFetchGroup to true. Only
 * fetchGroupResponse changes the list, by replacing the adapter's whole data set. The adapter is
 * created in initView, so it must exist before a successful fetch result arrives.
 */
package com.vellalor.doctorplus.ui.home.history.manage

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.history.manage.adapter.GroupManageAdapter
import com.vellalor.doctorplus.ui.home.history.manage.bean.GroupListBean
import com.vellalor.doctorplus.ui.home.history.manage.bean.UpdateGroupRequestBean
import com.vellalor.doctorplus.ui.home.history.manage.dialog.GroupManageDialog
import com.vellalor.doctorplus.widget.YesOrNoDialog

class GroupManageActivity : BaseActivity<GroupManageViewModel>(), View.OnClickListener {

    /**
     * Only the fetch observer changes its data, so rows appear or disappear only after a fetch
     * succeeds.
     */
    private lateinit var groupManageAdapter: GroupManageAdapter

    override fun subscribeUi(viewModel: GroupManageViewModel) {
        viewModel.fetchGroupResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    // A success with no data body leaves the current list unchanged.
                    val dataBean = it.data ?: return@Observer
                    // setNewData replaces the list rather than appending to it, so each reload
                    // shows only what the latest fetch returned.
                    groupManageAdapter.setNewData(dataBean.list)
                }
                // Nothing is shown while the list itself loads.
                Status.LOADING -> {

                }
                Status.ERROR -> {
                    showToast(it.message)
                }
            }
        })

        viewModel.postDeleteGroupResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    // The deleted row stays on screen until the fetch started here succeeds and
                    // replaces the list.
                    mViewModel.startFetchGroup.value = true
                }
                Status.LOADING -> {

                }
                Status.ERROR -> {
                    // No reload happens on error, so the list keeps its old contents.
                    dismissLoading()
                    showToast(it.message)
                }
            }
        })
        // Adding follows the same steps as deleting: close the loading view, then either reload
        // the list or show the error.
        viewModel.postAddGroupResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    mViewModel.startFetchGroup.value = true
                }
                Status.LOADING -> {

                }
                Status.ERROR -> {
                    dismissLoading()
                    showToast(it.message)
                }
            }
        })
        // A successful rename also reloads the whole list instead of editing the tapped row in
        // place.
        viewModel.postUpdateGroupResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    dismissLoading()
                    mViewModel.startFetchGroup.value = true
                }
                Status.LOADING -> {

                }
                Status.ERROR -> {
                    dismissLoading()
                    showToast(it.message)
                }
            }
        })
    }

    override fun initView() {
        val recyclerView = findViewById<RecyclerView>(R.id.group_recyclerview)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter starts with no items; they arrive through the fetch observer.
        groupManageAdapter = GroupManageAdapter(null)
        // A long press asks for confirmation first, and only the positive button sends the delete.
        groupManageAdapter.setOnItemLongClickListener(object : BaseQuickAdapter.OnItemLongClickListener {
            override fun onItemLongClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int): Boolean {
                // The cast assumes every adapter item is a GroupListBean.
                val bean = adapter.getItem(position) as GroupListBean
                val dialog = YesOrNoDialog.onNewInstance("是否删除${bean.groupsName}分组")
                dialog.setYesOrNoDialogClickListener(object : YesOrNoDialog.YesOrNoDialogClickListener {
                    override fun onYesOrNoDialogPositive() {
                        // Loading is shown before deleteId is set, so that the delete observer's
                        // dismissLoading always has a loading view to close.
                        showPostLoading()
                        mViewModel.deleteId.value = bean.id
                    }

                    override fun onYesOrNoDialogNegative() {

                    }

                })
                dialog.show(supportFragmentManager, "YesOrNoDialog")
                return true
            }

        })
        groupManageAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                val bean = adapter.getItem(position) as GroupListBean
                // A tap opens the edit dialog filled in with the tapped group.
                val dialog = GroupManageDialog.onNewInstance(bean)
                dialog.clickListener = (object : GroupManageDialog.OnGroupManageDialogClickListener{
                    override fun onGroupManageDialogPositive(bean: GroupListBean) {
                        showPostLoading()
                        // The id is sent as text: a returned bean with id 7 and name "A" becomes
                        // UpdateGroupRequestBean("7", "A").
                        mViewModel.updateGroup.value = UpdateGroupRequestBean(bean.id.toString(), bean.groupsName)
                    }

                    override fun onShowMessage(msg: String) {
                        showToast(msg)
                    }

                })
                dialog.show(supportFragmentManager, "GroupManageDialog")
            }

        })
        recyclerView.adapter = groupManageAdapter
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<TextView>(R.id.add_group).setOnClickListener(this)

        // Setting startFetchGroup to true here triggers the first load. Later loads are triggered
        // only by successful add, update or delete results.
        mViewModel.startFetchGroup.value = true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                finish()
            }
            R.id.add_group -> {
                // Passing null opens the same dialog with no existing group, for adding. Only the
                // name it returns is used, not the id.
                val dialog = GroupManageDialog.onNewInstance(null)
                dialog.clickListener = (object : GroupManageDialog.OnGroupManageDialogClickListener {
                    override fun onGroupManageDialogPositive(bean: GroupListBean) {
                        showPostLoading()
                        mViewModel.addGroupName.value = bean.groupsName
                    }

                    override fun onShowMessage(msg: String) {
                        showToast(msg)
                    }

                })
                dialog.show(supportFragmentManager, "GroupManageDialog")
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_group_manage
    }
}
