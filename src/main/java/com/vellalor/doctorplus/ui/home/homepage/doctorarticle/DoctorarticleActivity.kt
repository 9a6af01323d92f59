/*
 * Shows a paged list of the doctor's own articles and lets the user open, re-edit, delete or
 * create one. Each load starts by setting a page number on the view model's
 * fetchDoctorarticlePageNum. The response observer then either replaces the list (page 1) or
 * appends to it, stores the next page number and ends load-more when no further page is due.
 * Before a delete, the adapter position is stored in the view model and the request is then
 * started by id, so the delete observer knows which row to remove. A RESULT_OK from the create or
 * edit screen reloads from page 1.
 */
package com.vellalor.doctorplus.ui.home.homepage.doctorarticle

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.adapter.DoctorarticleAdapter
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.bean.DoctorArticleItem
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.detail.DoctorarticleDetailActivity
import com.vellalor.doctorplus.ui.home.homepage.doctorarticle.postarticle.PostArticleActivity
import com.vellalor.doctorplus.widget.DividerLine
import com.vellalor.doctorplus.widget.YesOrNoDialog

/**
 * 医生文章列表
 */
class DoctorarticleActivity : BaseActivity<DoctorarticleViewModel>(), BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Created in initView; both observers and the click handlers work on this one instance.
     */
    private lateinit var doctorarticleAdapter: DoctorarticleAdapter

    /**
     * Shared by the create and re-edit launches, so onActivityResult reloads the list after either
     * one.
     */
    internal val createArticleRequestCode = 0x1065

    override fun subscribeUi(viewModel: DoctorarticleViewModel) {

        viewModel.doctorarticleResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    //加载数据成功
                    it.data?.let { data ->
                        if (data.pageNum == 1L) {
                            //第一页数据
                            findViewById<LinearLayout>(R.id.layout_empty).visibility = if (data.list.isNotEmpty()) {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                            doctorarticleAdapter.setNewData(data.list)
                        } else {
                            //后续页数据
                            doctorarticleAdapter.addData(data.list)
                        }
                        // Advances only on success, e.g. a response for page 3 makes the next
                        // load-more ask for page 4.
                        mViewModel.nextPageNum = data.pageNum + 1
                        // The end is signalled after setNewData, which reopens load-more; after
                        // loadMoreEnd(true) the completion changes nothing.
                        doctorarticleAdapter.loadMoreEnd(!(data.next && data.list.isNotEmpty()))
                        doctorarticleAdapter.loadMoreComplete()
                    }
                }
                // nextPageNum is not advanced on error, so a later load-more asks for the same
                // page again.
                Status.ERROR -> {
                    //加载数据失败
                    doctorarticleAdapter.loadMoreComplete()
                    showToast(it.message)
                }
            }
        })

        viewModel.postDeleteResponse.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    //删除成功
                    dismissLoading()
                    // Removes by the position saved when the delete was confirmed, not by looking
                    // up the article id.
                    doctorarticleAdapter.remove(mViewModel.deletePosition)
                    showToast("删除成功.")
                }
                Status.ERROR -> {
                    //删除失败
                    dismissLoading()
                    showToast(it.message)
                }
            }
        })

    }

    override fun initView() {

        findViewById<RecyclerView>(R.id.recyclerview).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerview).addItemDecoration(DividerLine())

        // Starts with no data; rows appear when the first page response arrives.
        doctorarticleAdapter = DoctorarticleAdapter(null)

        // One child-click listener serves every row and dispatches on the clicked view's id: open
        // the detail, re-edit or confirm a delete.
        doctorarticleAdapter.setOnItemChildClickListener { adapter, view, position ->
            val articleItem = adapter!!.getItem(position) as DoctorArticleItem
            when (view!!.id) {
                R.id.item_view -> {
                    val intent = Intent(this, DoctorarticleDetailActivity::class.java)
                    intent.putExtra("KEY_ARTICLE_ID", articleItem.id)
                    startActivity(intent)
                }
                R.id.to_edit -> {
                    val intent = Intent(this, PostArticleActivity::class.java)
                    // Uses the same request code as create, so a successful re-edit also reloads
                    // page 1.
                    intent.putExtra("KEY_REEDIT_ID", articleItem.id)
                    startActivityForResult(intent, createArticleRequestCode)
                }
                R.id.layout_delete -> {
                    val yesOrNoDialog = YesOrNoDialog.onNewInstance("删除文章将无法恢复")
                    yesOrNoDialog.setYesOrNoDialogClickListener(object : YesOrNoDialog.YesOrNoDialogClickListener {
                        override fun onYesOrNoDialogPositive() {
                            // The position is stored before startPostDeleteId is set, because
                            // setting the id starts the request and the delete observer later
                            // reads deletePosition.
                            showPostLoading()
                            mViewModel.deletePosition = position
                            mViewModel.startPostDeleteId.value = articleItem.id
                        }

                        override fun onYesOrNoDialogNegative() {

                        }
                    })
                    yesOrNoDialog.show(supportFragmentManager, "YesOrNoDialog")
                }
            }
        }

        // Scrolling near the end of this RecyclerView calls onLoadMoreRequested.
        doctorarticleAdapter.setOnLoadMoreListener(this, findViewById<RecyclerView>(R.id.recyclerview))
        findViewById<RecyclerView>(R.id.recyclerview).adapter = doctorarticleAdapter

        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<TextView>(R.id.to_create_article).setOnClickListener(this)

        // The first load; it goes through the page-1 branch of the observer.
        mViewModel.fetchDoctorarticlePageNum.value = 1

    }

    override fun getContentViewId(): Int = R.layout.activity_doctorarticle

    override fun onLoadMoreRequested() {
        // Requests the page stored by the last successful response.
        mViewModel.fetchDoctorarticlePageNum.value = mViewModel.nextPageNum
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == createArticleRequestCode && resultCode == Activity.RESULT_OK) {
            // Goes through the page-1 branch, so the list is replaced rather than appended to.
            mViewModel.fetchDoctorarticlePageNum.value = 1
        }
    }

    /**
     * Handles the back button and the create button, which were both given this activity as their
     * listener.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.back -> {
                finish()
            }
            R.id.to_create_article -> {
                val intent = Intent(this, PostArticleActivity::class.java)
                startActivityForResult(intent, createArticleRequestCode)
            }
        }
    }

}
