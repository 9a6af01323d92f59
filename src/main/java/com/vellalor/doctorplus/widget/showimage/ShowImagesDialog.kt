/*
 * A full-screen image viewer that runs as a DialogFragment and reads its image list and start
 * index from the arguments Bundle. onCreateDialog builds the dialog from a layout holding a
 * ViewPager and an index label. It fills the pager from an inner adapter that makes one
 * Glide-loaded ImageView per page. A page listener keeps the label in step with the pager. onStart
 * then paints the window black and stretches it over the screen.
 */
package com.vellalor.doctorplus.widget.showimage

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.vellalor.doctorplus.R

/**
 * Shows a list of images (URLs or local paths) full screen on black, one at a time, swiping
 * between them, with "current/total" at the top. Tapping an image closes it.
 */
class ShowImagesDialog : DialogFragment() {

    companion object {

        private const val KEY_IMAGES = "KEY_IMAGES"
        private const val KEY_POSITION = "KEY_POSITION"

        /**
         * The images and the one to open on travel in the arguments Bundle so they survive
         * fragment recreation.
         */
        fun onNewInstance(images: List<String>, position: Int): ShowImagesDialog {
            val dialog = ShowImagesDialog()
            val args = Bundle()
            args.putStringArrayList(KEY_IMAGES, ArrayList(images))
            args.putInt(KEY_POSITION, position)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.CustomDialog)
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_show_images, null, false)
        val images: List<String> = arguments?.getStringArrayList(KEY_IMAGES) ?: emptyList()
        // Bundle.getInt gives 0 for a missing key, and the clamp keeps the index inside the list:
        // with 3 images, position 7 becomes 2. An empty list gives the range 0..0, so start is 0.
        val start = (arguments?.getInt(KEY_POSITION) ?: 0).coerceIn(0, maxOf(images.size - 1, 0))

        val indexText = view.findViewById<TextView>(R.id.image_index)
        val pager = view.findViewById<ViewPager>(R.id.image_pager)
        // The adapter is set before currentItem, so the pager has pages to move to.
        pager.adapter = ImagesAdapter(images)
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The label is one-based: the second of five images passes 2 and 5 to the string.
                indexText.text = getString(R.string.widget_image_index, position + 1, images.size)
            }
        })
        pager.currentItem = start
        // For a start of 0 the current item does not change and the listener is not called, so the
        // first label is set here.
        indexText.text = getString(R.string.widget_image_index, start + 1, images.size)
        // With one image or none, the counter says nothing useful, so it is hidden.
        indexText.visibility = if (images.size > 1) View.VISIBLE else View.GONE

        dialog.setContentView(view)
        return dialog
    }

    /**
     * The window is sized in onStart because it exists only after the dialog is created; it
     * covers the whole screen.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.BLACK))
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    private inner class ImagesAdapter(private val images: List<String>) : PagerAdapter() {

        override fun getCount(): Int = images.size

        /**
         * instantiateItem returns the ImageView itself as the page key, so identity is the match.
         */
        override fun isViewFromObject(view: View, item: Any): Boolean = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(container.context).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
                // Every page closes the whole dialog when tapped.
                setOnClickListener { dismiss() }
            }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Glide is bound to this fragment's lifecycle, so loads stop with the fragment.
            Glide.with(this@ShowImagesDialog).load(images[position]).into(imageView)
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            val imageView = item as ImageView
            // The load is cleared before the view leaves, so a late result cannot land in a
            // removed page.
            Glide.with(this@ShowImagesDialog).clear(imageView)
            container.removeView(imageView)
        }
    }
}
