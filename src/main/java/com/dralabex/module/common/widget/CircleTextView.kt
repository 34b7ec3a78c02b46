/*
 * Text view that paints a filled circle behind its text and keeps itself square. The fill color
 * comes from the bgColor attribute, defaulting to transparent, and setBackgroundColor repaints it;
 * a transparent fill skips the circle entirely. Drawable or resource backgrounds clear the fill,
 * so the ordinary background shows without the circle.
 */
package com.dralabex.module.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.dralabex.module.common.R
import kotlin.math.max

class CircleTextView : AppCompatTextView {

    val paint2 get() = paint

    private val paint = Paint()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        // defStyle is passed as the default style attribute, with no default style resource.
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.CircleTextView, defStyle, 0)
        paint.color = typedArray.getColor(R.styleable.CircleTextView_bgColor, Color.TRANSPARENT)
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Squares the view on its larger side, so a 120 by 80 measure becomes 120 by 120.
        val mesureSize = max(measuredWidth, measuredHeight)
        setMeasuredDimension(mesureSize, mesureSize)
    }

    override fun onDraw(canvas: Canvas) {
        if (paint.color != Color.TRANSPARENT) {
            // Centered circle with a radius of half the larger side, filling the square view.
            canvas.drawCircle(width.toFloat() / 2, height.toFloat() / 2, max(width, height).toFloat() / 2, paint)
        }
        super.onDraw(canvas)
    }

    override fun setBackgroundColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun setBackgroundDrawable(background: Drawable?) {
        // View's constructor calls this for an XML background, before paint is set.
        (paint as Paint?)?.color = Color.TRANSPARENT
        super.setBackgroundDrawable(background)
    }

    override fun setBackgroundResource(resid: Int) {
        paint.color = Color.TRANSPARENT
        super.setBackgroundResource(resid)
    }
}
