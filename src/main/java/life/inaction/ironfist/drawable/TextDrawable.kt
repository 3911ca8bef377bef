/*
 * Draws one string in bold, anti-aliased paint, centred inside the drawable's bounds; the
 * constructor fixes the text, colour and size, and alpha and colour filter act on the same paint.
 */
package life.inaction.ironfist.drawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

class TextDrawable(
    private val text: String,
    @ColorInt color: Int,
    textSize: Float,
) : Drawable() {
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var alpha = 0xFF

    init {
        paint.textSize = textSize
        paint.color = color
        paint.isFakeBoldText = true
    }

    override fun draw(canvas: Canvas) {
        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)

        // Centres horizontally from the measured glyph box: bounds width 100, text width 40, left
        // 2 gives 28 past bounds.left; the clamp keeps wider text from starting left of the
        // bounds.
        val xPos = ((this.bounds.width() - bounds.width()) / 2F - bounds.left).coerceAtLeast(0F) + this.bounds.left
        val yPos = ((this.bounds.height() + bounds.height()) / 2F - bounds.bottom).coerceAtLeast(0F) + this.bounds.top

        canvas.drawText(text, xPos, yPos, paint)
    }

    override fun getAlpha(): Int = alpha

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        this.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Suppress("deprecation")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
