/*
 * Loads a user's avatar URL into an ImageView with Glide, cropped to a circle, and shows the
 * placeholder while the load runs.
 */
package com.dallerel.android.center.settings.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions

class ImageDisplayHelper {

    companion object {
        fun displayUserAvatarImage(
            context: Context?,
            imgUrl: String?,
            placeHolderRes: Int,
            imageView: ImageView
        ) {
            // Returns without starting a request when there is no context or no URL. The view then
            // keeps its current image, and the placeholder is not applied.
            if (context == null || imgUrl == null || imgUrl.isEmpty()) {
                return
            }

            Glide.with(context)
                .load(imgUrl)
                .placeholder(placeHolderRes)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(imageView)
        }
    }
}
