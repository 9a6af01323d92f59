package com.vellalor.doctorplus.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

/**
 * Loads images from a URL or file path into ImageViews through Glide.
 */
object GlideImageLoaderUtil {

    /** Loads [url] into [imageView] as it is. */
    fun loadImageWithString(context: Context, url: String?, imageView: ImageView) {
        // A null url is passed to Glide as it is. Glide then shows its fallback or error drawable
        // rather than throwing.
        Glide.with(context).load(url).into(imageView)
    }

    /** Loads [url] into [imageView] cropped to a circle, as for a portrait. */
    fun loadImageWithStringCircle(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform()).into(imageView)
    }
}
