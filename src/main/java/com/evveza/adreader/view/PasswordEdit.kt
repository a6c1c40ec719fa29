/*
 * Renders a numeric input as a row of rounded boxes, one digit per box, with a blinking bar drawn
 * in place of the hidden system cursor. Each constructor calls setMaxEms(4), whose override
 * installs a matching length filter, so maxEms sets both how many digits fit and how many boxes
 * onDraw paints. Blinking is a single Runnable on the view's queue: attaching posts it, each run
 * flips cursorShow, invalidates and reposts after 600 ms, and detaching removes it. onDraw reads
 * the current text on every pass, so no separate field tracks the digits.
 */
package com.evveza.adreader.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.text.InputFilter
import android.text.InputType
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.evveza.adreader.R
import com.blankj.utilcode.util.SizeUtils

class PasswordEdit : AppCompatEditText {
    private var itemSpacing = SizeUtils.dp2px(16f) //与下一个item的间距
    private var itemSize = SizeUtils.dp2px(36f) //item的宽高正方形
    private var digitTextSize = SizeUtils.dp2px(24f).toFloat() //输入数字的字体大小

    /**
     * Shared by the box borders (stroke) and the cursor (fill), so onDraw resets the style and
     * colour before each use. Its 1 dp stroke width also sets the cursor's width and corner
     * radius.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val themeColor = ContextCompat.getColor(context, R.color.color_theme)
    private val borderColor = ContextCompat.getColor(context, R.color.color_EDEDED)

    private val itemRect = RectF()
    private val textBounds = Rect()
    private val cursorRect = RectF()
    var cursorShow = false //定义游标状态隐藏

    val runnable = {
        //切换光标显示状态并重绘，再安排下一次闪烁
        cursorShow = !cursorShow
        invalidate()
        scheduleCursorBlink()
    }

    // 固定的Runnable实例，保证removeCallbacks能移除已投递的任务
    private val blinkTask = Runnable { runnable() }

    constructor(context: Context) : super(context) {
        setMaxEms(4) //设置可以输入的最大数字量
        setBackground(null) //把底变成了透明，也就失去了下划线
        setInputType(InputType.TYPE_CLASS_NUMBER) //因为我们的EditText是输入密码，所以要将文本转换为数字密码输入类型
        //设置输入字体的颜色和大小
        textPaint.color = ContextCompat.getColor(context, R.color.color_222222)
        textPaint.strokeWidth = SizeUtils.dp2px(4f).toFloat()
        textPaint.textSize = digitTextSize
        setCursorVisible(false)
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxEms))
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setMaxEms(4) //设置可以输入的最大数字量
        setBackground(null) //把底变成了透明，也就失去了下划线
        setInputType(InputType.TYPE_CLASS_NUMBER) //因为我们的EditText是输入密码，所以要将文本转换为数字密码输入类型
        //设置输入字体的颜色和大小
        textPaint.color = ContextCompat.getColor(context, R.color.color_222222)
        textPaint.strokeWidth = SizeUtils.dp2px(4f).toFloat()
        textPaint.textSize = digitTextSize
        setCursorVisible(false)
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxEms))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        setMaxEms(4) //设置可以输入的最大数字量
        setBackground(null) //把底变成了透明，也就失去了下划线
        setInputType(InputType.TYPE_CLASS_NUMBER) //因为我们的EditText是输入密码，所以要将文本转换为数字密码输入类型
        //设置输入字体的颜色和大小
        textPaint.color = ContextCompat.getColor(context, R.color.color_222222)
        textPaint.strokeWidth = SizeUtils.dp2px(4f).toFloat()
        textPaint.textSize = digitTextSize
        setCursorVisible(false)
        filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxEms))
    }

    /**
     * Posts the same blinkTask instance, so the removeCallbacks call in onDetachedFromWindow
     * cancels whichever run is pending.
     */
    fun scheduleCursorBlink() {
        postDelayed(blinkTask, 600L)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The first flip comes 600 ms after attaching. Because cursorShow starts false, the bar
        // first appears at that point.
        postDelayed(blinkTask, 600L)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Without this, the self-reposting task would keep running after the view leaves the
        // window.
        removeCallbacks(blinkTask)
    }

    override fun onDraw(canvas: Canvas) {
        //控制每个条目的宽度等于高度，并且绘制带颜色的圆角矩形边
        itemRect.bottom = itemSize + 5f
        itemRect.top = 5f
        // The trimmed text drives drawing, so count is the number of characters shown. The length
        // filter keeps it between 0 and maxEms.
        val digits = this.text.toString().trim().toCharArray()
        val count = digits.size
        paint.strokeWidth = SizeUtils.dp2px(1f).toFloat()
        for (i in 0 until getMaxEms()) {
            // Box i starts at i * (itemSize + itemSpacing) + 5. At density 2 (itemSize 72, spacing
            // 32), box 1 spans from 109 to 181.
            itemRect.left = itemSize * i + 5f + itemSpacing * i
            itemRect.right = itemRect.left + itemSize
            paint.setStyle(Paint.Style.STROKE)
            paint.color = borderColor
            canvas.drawRoundRect(
                itemRect,
                SizeUtils.dp2px(4f).toFloat(),
                SizeUtils.dp2px(4f).toFloat(),
                paint
            )
            //计算文本宽高并居中绘制
            textPaint.getTextBounds(String(digits), 0, digits.size, textBounds)
            if (i < digits.size) {
                // Both offsets use integer division on the height of the bounds measured for the
                // whole string. With itemSize 72 and a height of 34, the inset is 19, so the digit
                // starts 23 px right of the box edge and its baseline sits 19 px above the box
                // bottom.
                canvas.drawText(digits,
                    i,
                    1,
                    (itemSize - (textBounds.bottom - textBounds.top)) / 2 + itemRect.left + 4,
                    itemRect.bottom - (itemSize - (textBounds.bottom - textBounds.top)) / 2,
                    textPaint)
            }
            //绘制光标
            if (cursorShow) {
                // With count digits typed, the bar is centred in box number count, for example box
                // 2 after two of four digits. Once every box is filled, the bar moves to 6 stroke
                // widths left of the last box's right edge, and the other boxes get no bar.
                if (count == i) {
                    //光标绘制在当前输入位的中间
                    val cursorX = itemRect.left + (itemRect.right - itemRect.left) / 2f
                    val cursorY = itemRect.top + (itemRect.bottom - itemRect.top) / 2f
                    // The bar is twice the stroke width wide (2 dp) and as tall as the EditText's
                    // own textSize, not digitTextSize.
                    cursorRect.left = cursorX - paint.strokeWidth
                    cursorRect.right = cursorX + paint.strokeWidth
                    cursorRect.top = cursorY - textSize / 2
                    cursorRect.bottom = cursorY + textSize / 2
                    paint.setStyle(Paint.Style.FILL)
                    paint.color = themeColor
                    canvas.drawRoundRect(
                        cursorRect,
                        paint.strokeWidth,
                        paint.strokeWidth,
                        paint
                    )
                } else if (count == getMaxEms() && i == getMaxEms() - 1) {
                    //输入已满时光标绘制在最后一位的右侧
                    val cursorX = itemRect.right - paint.strokeWidth * 6
                    val cursorY = itemRect.top + (itemRect.bottom - itemRect.top) / 2f
                    cursorRect.left = cursorX - paint.strokeWidth
                    cursorRect.right = cursorX + paint.strokeWidth
                    cursorRect.top = cursorY - textSize / 2
                    cursorRect.bottom = cursorY + textSize / 2
                    paint.setStyle(Paint.Style.FILL)
                    paint.color = themeColor
                    canvas.drawRoundRect(
                        cursorRect,
                        paint.strokeWidth,
                        paint.strokeWidth,
                        paint
                    )
                }
            }
        }
    }

    /**
     * Any later call replaces every filter already installed, not just the length limit, with a
     * single LengthFilter.
     */
    override fun setMaxEms(maxems: Int) {
        super.setMaxEms(maxems)
        // 设置长度限制,过滤器的作用就是来过滤一些指定的字符,或者在我们输入字符之后做特定的变化
        // 我这里是要限制有多少字符可以输入
        val filters = arrayOfNulls<InputFilter>(1)
        filters[0] = InputFilter.LengthFilter(maxems)
        setFilters(filters)
        // postInvalidate queues a redraw so the row of boxes matches the new count.
        postInvalidate()
    }
}
