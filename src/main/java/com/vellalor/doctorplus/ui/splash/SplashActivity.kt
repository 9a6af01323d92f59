/*
 * Decides the first screen after launch. When no app version is stored, it asks the view model for
 * guide images and shows them in a pager with one indicator dot per page. Otherwise it asks for a
 * splash image and, after one second, opens login or home depending on whether a token is stored.
 * The guide's last page shows a button that works only while the agreement box is checked: it
 * saves the current version name, so later launches skip the guide, then routes the same way.
 * Guide images come from the server, or from four bundled images when that request fails.
 */
package com.vellalor.doctorplus.ui.splash

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity
import com.vellalor.doctorplus.extend.loadImageExtend
import com.vellalor.doctorplus.network.vo.Status
import com.vellalor.doctorplus.ui.home.HomeActivity
import com.vellalor.doctorplus.ui.login.LoginActivity
import com.vellalor.doctorplus.ui.splash.adapter.WelcomePagerAdapter
import com.vellalor.doctorplus.ui.web.ShowwebActivity
import com.vellalor.doctorplus.util.NonCachedSharedPreferencesManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity<SplashViewModel>(), ViewPager.OnPageChangeListener, View.OnClickListener  {
    override fun subscribeUi(viewModel: SplashViewModel) {
        viewModel.splashImageResponse.observe(this, Observer { result ->
            when (result?.status) {
                Status.SUCCESS -> {
                    // A success without data leaves the image view untouched.
                    result.data?.let{
                        findViewById<ImageView>(R.id.splash_image).loadImageExtend(
                            this@SplashActivity,
                            it.startPageUrl)
                    }
                }
                Status.ERROR -> {
                    showToast(result.message)
                }
            }
        })

        viewModel.guideImageResponse.observe(this, Observer { result ->
            when (result?.status) {
                Status.SUCCESS -> {
                    result.data?.let{
                        // imgList must be set before initGuide, which builds the pager and dots
                        // from it.
                        imgList =  it.guidePageUrlList
                        initGuide()
                    }
                }
                Status.ERROR -> {
                    showToast(result.message)
                    // On failure the guide still appears, using four bundled drawable ids. imgList
                    // is typed Any so it can hold either these ids or the server's entries.
                    imgList = listOf<Any>(R.mipmap.welcome_page1, R.mipmap.welcome_page2, R.mipmap.welcome_page3, R.mipmap.welcome_page4)
                    initGuide()
                }
            }
        })
    }

    /**
     * 初始化功能、设置数据
     */
    override fun initView() {
        // An empty stored version means the guide has never been finished, since only the
        // icon_goto click writes it.
        if (NonCachedSharedPreferencesManager.lastUseVersion.isEmpty()){
            mViewModel.startFetchGuideImage.value = true
        }else{
            mViewModel.startFetchSplashImage.value = true
            // Because of the safe call, the timer is neither built nor subscribed when
            // compositeDisposable is null. Navigation happens one second later whether or not the
            // splash image has loaded.
            compositeDisposable?.add(Observable.timer(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (NonCachedSharedPreferencesManager.token.isEmpty()){
                        val intent = Intent(this@SplashActivity, LoginActivity::class.java)
                        startActivity(intent)
                    }else{
                        val intent = Intent(this@SplashActivity, HomeActivity::class.java)
                        startActivity(intent)
                    }
                    // Finishing removes the splash screen, so Back from login or home does not
                    // return here.
                    finish()
            })
        }

        findViewById<ImageView>(R.id.icon_goto).setOnClickListener(this)
        findViewById<ImageView>(R.id.check_flag).setOnClickListener(this)
        findViewById<TextView>(R.id.agreement).setOnClickListener(this)

    }

    private var  mPointViews = mutableListOf<ImageView>()
    private val pageIndicatorid = arrayOf(R.mipmap.indicator_false, R.mipmap.indicator_true)
    /**
     * Last selected page, used to hide the arrow only when leaving the final page.
     */
    private var lastPosition = 0
    private var checkAgreement = true
    private var imgList = listOf<Any>()

    // Activity 对应的布局文件
    override fun getContentViewId(): Int = R.layout.activity_splash

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // With four pages, selecting index 3 shows the arrow, and then moving to index 2 hides it.
        // Moves between earlier pages leave it alone.
        if (position == imgList.size - 1) {
            findViewById<ImageView>(R.id.icon_goto).visibility = View.VISIBLE
        } else if (lastPosition == imgList.size - 1) {
            findViewById<ImageView>(R.id.icon_goto).visibility = View.INVISIBLE

        }
        lastPosition = position //记录上一次的position
        // 匹配单独的小圆点
        mPointViews[position].setImageResource(pageIndicatorid[1])
        for (i in 0 until mPointViews.size) {
            if (i != position) {
                mPointViews[i].setImageResource(pageIndicatorid[0])
            }
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.check_flag -> {
                checkAgreement = !checkAgreement
                findViewById<ImageView>(R.id.check_flag).setImageResource(if (checkAgreement) R.mipmap.icon_single_check_true else R.mipmap.icon_single_check_false)
            }
            R.id.icon_goto -> {
                if (checkAgreement){
                    // Storing this non-empty version name is what makes later launches take the
                    // timed splash path instead of the guide.
                    val versionName = packageManager.getPackageInfo(packageName, 0).versionName
                    NonCachedSharedPreferencesManager.lastUseVersion = versionName
                    if (NonCachedSharedPreferencesManager.token.isEmpty()){
                        startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                    }else{
                        startActivity(Intent(this@SplashActivity, HomeActivity::class.java))
                    }
                    finish()
                }else{
                    showToast("请同意隐私政策和用户协议")
                }
            }
            R.id.agreement -> {
                // Opens the in-app web screen, passing the page address and title under KEY_URL
                // and KEY_TITLE.
                val intent = Intent(this@SplashActivity, ShowwebActivity::class.java)
                intent.putExtra("KEY_URL", "http://docs.example/provision.html")
                intent.putExtra("KEY_TITLE","隐私政策和用户协议")
                startActivity(intent)
            }
        }
    }

    private fun initGuide(){
        val adapter = WelcomePagerAdapter(imgList,this@SplashActivity, View.OnClickListener {  })
        findViewById<ViewPager>(R.id.welcome_viewpager).adapter = adapter
        findViewById<ViewPager>(R.id.welcome_viewpager).addOnPageChangeListener(this)

        findViewById<RelativeLayout>(R.id.layout_welcome).visibility = View.VISIBLE

        // 显示的下标，根据不同的页面大小来自定义
        findViewById<LinearLayout>(R.id.turningpoint).removeAllViews()

        mPointViews = ArrayList<ImageView>()
        mPointViews.clear()

        // 根据图片数量生成对应数量的小圆点
        for (i in 0 until imgList.size) {
            val pointView = ImageView(this)
            pointView.setPadding(5, 0, 5, 0)
            // imgList.size % imgList.size is 0 for any non-empty list, so only the first dot
            // starts active: with 4 images, dot 0 gets indicator_true. An empty list skips the
            // loop, so the modulo never divides by zero.
            pointView.setImageResource(if (imgList.size % imgList.size == i) pageIndicatorid[1] else pageIndicatorid[0])
            mPointViews.add(pointView)
            findViewById<LinearLayout>(R.id.turningpoint).addView(pointView)
        }
    }
}
