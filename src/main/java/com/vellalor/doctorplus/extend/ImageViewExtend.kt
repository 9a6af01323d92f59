package com.vellalor.doctorplus.extend

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.vellalor.doctorplus.R

/*
 * ImageView extensions that load an image from a URL or a local file path through Glide.
 */

/**
 * Loads [path] into this view.
 */
fun ImageView.loadImageExtend(context: Context, path: String?) {
    // The load follows the lifecycle of the context it is given. Glide throws for an activity that
    // is already destroyed.
    Glide.with(context).load(path).into(this)
}

/**
 * Loads [path] into this view, showing [resourceId] while it loads and when there is nothing to
 * load or the load fails.
 */
fun ImageView.loadImageExtendWithPlaceholder(
    context: Context,
    path: String?,
    @DrawableRes resourceId: Int = R.drawable.widget_image_placeholder
) {
    // The same drawable covers loading, a failed load and a null path, so an empty portrait and a
    // broken one look the same.
    Glide.with(context)
        .load(path)
        .apply(RequestOptions.placeholderOf(resourceId).error(resourceId).fallback(resourceId))
        .into(this)
}

/**
 * The same as [ImageView.loadImageExtendWithPlaceholder] with the view passed first, for callers
 * that call it as a plain function. Its JVM name differs because on the JVM an extension takes
 * its receiver as the first parameter, which would give both the same signature.
 */
@JvmName("loadImageExtendWithPlaceholderInto")
fun loadImageExtendWithPlaceholder(
    imageView: ImageView,
    context: Context,
    path: String?,
    @DrawableRes resourceId: Int = R.drawable.widget_image_placeholder
) {
    imageView.loadImageExtendWithPlaceholder(context, path, resourceId)
}

/**
 * Loads [path] into this view with no memory or disk caching, for a file that is rewritten under
 * the same path (such as a new signature) and must show its new content.
 */
fun ImageView.loadImageExtendNonCache(context: Context, path: String?) {
    // Each call reads and decodes the file again, since the cache would otherwise hand back the
    // old image under the same path.
    Glide.with(context)
        .load(path)
        .apply(RequestOptions.skipMemoryCacheOf(true).diskCacheStrategy(DiskCacheStrategy.NONE))
        .into(this)
}

/**
 * Loads [path] into this view cropped to a circle, as for a portrait.
 */
fun ImageView.loadImageCircleCropExtend(context: Context, path: String?) {
    // The bitmap is cropped, not the view, so corners outside the circle show the view's
    // background.
    Glide.with(context).load(path).apply(RequestOptions.circleCropTransform()).into(this)
}
