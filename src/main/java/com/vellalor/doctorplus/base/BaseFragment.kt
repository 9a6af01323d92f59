/*
 * Gives each tab page its layout and its view model before any of its own code runs. onAttach
 * stores the context, onCreateView inflates the layout, and onViewCreated reads the view model
 * class from the subclass's type argument, then calls initView and subscribeUi in that order.
 * Loading dialogs are handed to the host activity, and the subscriptions are disposed in
 * onDestroy.
 */
package com.vellalor.doctorplus.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import io.reactivex.rxjava3.disposables.CompositeDisposable

/**
 * What every tab page extends: it inflates [getContentViewId], makes the view model of the type
 * argument (the activity's own when [isShareViewModel]), then calls [initView] and [subscribeUi].
 */
abstract class BaseFragment<VM : BaseAndroidViewModel> : Fragment(), View.OnClickListener {

    /**
     * This is only set in onViewCreated, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: VM

    /**
     * This is set in onAttach and keeps the last attached context. The showToast methods rely on
     * it.
     */
    lateinit var mContext: Context

    /**
     * This becomes null in onDestroy, so later additions made through ?. are silently dropped.
     */
    var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    abstract fun getContentViewId(): Int

    abstract fun initView()

    abstract fun subscribeUi(viewModel: VM)

    /**
     * Return true to get the instance scoped to the host activity, which the activity and its
     * other sharing fragments get too.
     */
    open fun isShareViewModel(): Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getContentViewId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each owner hands back the same instance for a class, so sharing fragments see one state.
        val owner = if (isShareViewModel()) ViewModelProvider(requireActivity()) else ViewModelProvider(this)
        viewModel = owner.get(BaseActivity.viewModelClass(javaClass))
        initView()
        subscribeUi(viewModel)
    }

    /**
     * A null or empty message shows nothing.
     */
    fun showToast(message: String?) {
        if (!message.isNullOrEmpty()) Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show()
    }

    fun showToast(resId: Int) = showToast(mContext.getString(resId))

    /** The loading dialogs are the host screen's (a BaseActivity), shown over the whole screen. */
    fun showfetchLoading(message: String = "加载中...") {
        (activity as? BaseActivity<*>)?.showfetchLoading(message)
    }

    fun showPostLoading(message: String = "提交中...") = showfetchLoading(message)

    /**
     * This does nothing when the host is not a BaseActivity.
     */
    fun dismissPostLoading() {
        (activity as? BaseActivity<*>)?.dismissLoading()
    }

    /**
     * Subscriptions are disposed before super.onDestroy, so none of them outlives the fragment.
     */
    override fun onDestroy() {
        compositeDisposable?.dispose()
        compositeDisposable = null
        super.onDestroy()
    }
}
