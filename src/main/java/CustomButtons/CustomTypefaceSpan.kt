/*
 * Applies a chosen Typeface to spanned text for both drawing and measuring, so measured widths
 * match what is drawn, and fakes any bold or italic the text's previous typeface had but the new
 * one lacks.
 */
package CustomButtons

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(family: String, private val newType: Typeface) : TypefaceSpan(family) {

    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, newType)
    }
    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, newType)
    }

    private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
        val oldtf =  paint.typeface
        // With no current typeface, the old style counts as normal, so nothing is faked.
        val old =  oldtf?.style ?: 0
        // styles the old typeface had but the new one lacks are faked
        val fake = old and tf.style.inv()
        if (fake and Typeface.BOLD != 0) {
            paint.setFakeBoldText(true)
        }
        if (fake and Typeface.ITALIC != 0) {
            // A negative skew slants glyphs rightward, imitating italic.
            paint.textSkewX = -0.25f
        }
        paint.setTypeface(tf)
    }
}
