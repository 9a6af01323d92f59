package com.vellalor.doctorplus.base

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import com.vellalor.doctorplus.widget.LoadingDialog
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.lang.reflect.ParameterizedType

/**
 * What every screen extends: it sets the layout of [getContentViewId], makes the view model of
 * the type argument, then calls [initView] and [subscribeUi].
 */
abstract class BaseActivity<VM : BaseAndroidViewModel> : AppCompatActivity(), View.OnClickListener {

    /**
     * This is set in onCreate before initView, and reading it earlier throws.
     */
    lateinit var mViewModel: VM

    /**
     * It is nullable because onDestroy disposes it and drops it.
     */
    var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    private var loadingDialog: LoadingDialog? = null

    /** The last lifecycle event this screen went through (IM listeners skip work while ON_PAUSE). */
    var nowLifeEvent: Lifecycle.Event? = null

    /** Whether this screen marked itself as one that closes itself (setFinishActivity). */
    private var finishActivity = false

    abstract fun getContentViewId(): Int

    abstract fun initView()

    abstract fun subscribeUi(viewModel: VM)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This observer records every lifecycle event from ON_CREATE on.
        lifecycle.addObserver(LifecycleEventObserver { _, event -> nowLifeEvent = event })
        setContentView(getContentViewId())
        // The view model is made after the layout and before initView, because initView reads
        // mViewModel. ViewModelProvider hands back the same instance across a configuration
        // change.
        mViewModel = ViewModelProvider(this).get(viewModelClass(javaClass))
        initView()
        subscribeUi(mViewModel)
    }

    fun showToast(message: String?) {
        if (!message.isNullOrEmpty()) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showToast(resId: Int) = showToast(getString(resId))

    fun showfetchLoading(message: String = "加载中...") {
        // Only one dialog is shown at a time. Once state is saved, a DialogFragment show() would
        // throw, so the dialog is skipped.
        if (loadingDialog != null || supportFragmentManager.isStateSaved) return
        loadingDialog = LoadingDialog.onNewInstance(message).also { it.show(supportFragmentManager, "loading") }
    }

    fun showPostLoading(message: String = "提交中...") = showfetchLoading(message)

    fun setFinishActivity(finish: Boolean) {
        finishActivity = finish
    }

    fun dismissLoading() {
        // The dialog is dismissed only while it is added, and without a state-loss exception. The
        // field is then cleared so that the next showfetchLoading shows a new dialog.
        loadingDialog?.takeIf { it.isAdded }?.dismissAllowingStateLoss()
        loadingDialog = null
    }

    override fun onDestroy() {
        compositeDisposable?.dispose()
        compositeDisposable = null
        super.onDestroy()
    }

    companion object {
        /**
         * The view model class that a screen names as its type argument, found up its class chain.
         */
        @Suppress("UNCHECKED_CAST")
        internal fun <VM> viewModelClass(screen: Class<*>): Class<VM> {
            var type: Class<*> = screen
            // A screen must name a concrete BaseAndroidViewModel subclass somewhere up its chain.
            // If none is found, the walk fails once it passes Object.
            while (true) {
                val superType = type.genericSuperclass
                if (superType is ParameterizedType) {
                    // A type variable is not a Class, so a generic intermediate base is passed
                    // over. For BaseActivity<RxHistoryViewModel> this gives RxHistoryViewModel.
                    superType.actualTypeArguments.firstOrNull { it is Class<*> && BaseAndroidViewModel::class.java.isAssignableFrom(it) }
                        ?.let { return it as Class<VM> }
                }
                type = type.superclass
            }
        }
    }
}
