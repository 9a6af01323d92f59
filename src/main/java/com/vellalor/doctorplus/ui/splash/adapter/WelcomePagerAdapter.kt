package com.vellalor.doctorplus.ui.splash.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.vellalor.doctorplus.extend.loadImageExtend

/**
 * The guide pages of the first start, one full-screen image a page: an entry of [imgList] is
 * either an image URL from the server (String) or a bundled image's resource id (Int).
 * [onClickListener] is told when a page is tapped.
 */
class WelcomePagerAdapter(
    private val imgList: List<Any>,
    private val context: Context,
    private val onClickListener: View.OnClickListener
) : PagerAdapter() {

    override fun getCount(): Int = imgList.size

    /**
     * instantiateItem returns the ImageView itself as the page object, so a view matches only its
     * own page.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        // An Int is taken as a resource id; anything else is loaded from its string form as an
        // image URL.
        when (val img = imgList[position]) {
            is Int -> imageView.setImageResource(img)
            else -> imageView.loadImageExtend(context, img.toString())
        }
        // Every page reports to the same listener, so the listener cannot tell pages apart by this
        // call alone.
        imageView.setOnClickListener(onClickListener)
        container.addView(imageView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Removes exactly the view added in instantiateItem for this page.
        container.removeView(`object` as View)
    }
}
