package com.vellalor.doctorplus.base

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.vellalor.doctorplus.widget.LoadingDialog
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.lang.reflect.ParameterizedType

/**
 * What every screen extends: it sets the layout of [getContentViewId], makes the view model of
 * the type argument, then calls [initView] and [subscribeUi].
 */
abstract class BaseActivity<VM : BaseAndroidViewModel> : AppCompatActivity(), View.OnClickListener {

    lateinit var mViewModel: VM

    var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    private var loadingDialog: LoadingDialog? = null

    abstract fun getContentViewId(): Int

    abstract fun initView()

    abstract fun subscribeUi(viewModel: VM)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewId())
        mViewModel = ViewModelProvider(this).get(viewModelClass(javaClass))
        initView()
        subscribeUi(mViewModel)
    }

    fun showToast(message: String?) {
        if (!message.isNullOrEmpty()) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showfetchLoading(message: String = "加载中...") {
        if (loadingDialog != null || supportFragmentManager.isStateSaved) return
        loadingDialog = LoadingDialog.onNewInstance(message).also { it.show(supportFragmentManager, "loading") }
    }

    fun dismissLoading() {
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
            while (true) {
                val superType = type.genericSuperclass
                if (superType is ParameterizedType) {
                    superType.actualTypeArguments.firstOrNull { it is Class<*> && BaseAndroidViewModel::class.java.isAssignableFrom(it) }
                        ?.let { return it as Class<VM> }
                }
                type = type.superclass
            }
        }
    }
}
