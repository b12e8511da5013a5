/*
 * Renders a map marker icon as a Bitmap by inflating the custom marker layout, filling its image
 * and text, and drawing the view onto a canvas. createMarkerBitmap decodes the image resource,
 * downsampled by calculateInSampleSize toward 100 by 100 pixels, and rotates it by angle. It then
 * lays the view out at screen size and copies it into an ARGB_8888 bitmap of the measured size.
 */
package com.welvevo.naviafleet.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.welvevo.naviafleet.R

fun createMarkerBitmap(activity: Activity, context: Context, iMarkerText: String, imgId: Int,angle: Float): Bitmap {
    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val iconView: View = inflater.inflate(R.layout.item_custom_marker, null)

    // TextView for the marker text
    val tvCategory = iconView.findViewById<TextView>(R.id.num_txt)
    val iconMarker: ImageView = iconView.findViewById(R.id.icon_marker)

    val options = BitmapFactory.Options()
    // A bounds-only decode fills outWidth and outHeight without allocating pixels, so the sample
    // size can be chosen before the real decode.
    options.inJustDecodeBounds = true
    BitmapFactory.decodeResource(activity.resources, imgId, options)
    options.inSampleSize = calculateInSampleSize(options, 100, 100)
    options.inJustDecodeBounds = false
    iconMarker.setImageBitmap(BitmapFactory.decodeResource(activity.resources, imgId, options))
    iconMarker.rotation = angle

    // Set marker text
    tvCategory.text = iMarkerText

    val displayMetrics = DisplayMetrics()
    val wm = activity.windowManager
    wm.defaultDisplay.getMetrics(displayMetrics)
    iconView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
    // Measuring sets measuredWidth and measuredHeight, which size the bitmap below; both must be
    // nonzero for createBitmap to succeed.
    iconView.measure(displayMetrics.widthPixels, displayMetrics.heightPixels)
    iconView.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels)
    // Generate bitmap from a view
    val iconGenBitmap = Bitmap.createBitmap(iconView.measuredWidth, iconView.measuredHeight, Bitmap.Config.ARGB_8888)

    val canvas = Canvas(iconGenBitmap)
    iconView.draw(canvas)
    return iconGenBitmap

}

/**
 * Returns the largest power of two that keeps both halved dimensions at or above the request; a
 * 400 by 300 image at 100 by 100 stops at 2 since 150/2 is 75, decoding to 200 by 150.
 */
fun calculateInSampleSize(options: BitmapFactory.Options,
                          reqWidth: Int, reqHeight: Int): Int {
    // Raw height and width of image
    val height = options.outHeight
    val width = options.outWidth
    var inSampleSize = 1

    if (height > reqHeight || width > reqWidth) {

        val halfHeight = height / 2
        val halfWidth = width / 2

        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
        // height and width larger than the requested height and width.
        while ((halfHeight / inSampleSize) >= reqHeight
                && (halfWidth / inSampleSize) >= reqWidth) {
            inSampleSize *= 2
        }
    }

    return inSampleSize
}
