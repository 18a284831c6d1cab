/*
 * Supplies a Picasso transformation that paints the source through a clamped bitmap shader onto a
 * new transparent bitmap of the same size, with a cache key built from both parameters.
 */
package com.studio.muruli.muruli.implmLibs

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.squareup.picasso.Transformation

/**
 * Draws the bitmap with corners of the given radius, inset by margin on every side.
 */
class RoundedTransformation(private val radius: Int, private val margin: Int) : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        // The shader is not offset, so the margin crops the edges rather than shrinking the
        // picture. For example, a 100x80 source with margin 5 keeps source pixels 5 to 95 by 5 to
        // 75, and the rest is transparent.
        canvas.drawRoundRect(RectF(margin.toFloat(), margin.toFloat(), (source.width - margin).toFloat(),
                (source.height - margin).toFloat()), radius.toFloat(), radius.toFloat(), paint)
        // Picasso's Transformation contract requires the source to be recycled when a different
        // bitmap is returned.
        if (source != output) {
            source.recycle()
        }
        return output
    }

    override fun key(): String {
        // The key has to change with radius and margin, so Picasso does not reuse a cached result
        // made with other values.
        return "rounded(radius=$radius, margin=$margin)"
    }
}
