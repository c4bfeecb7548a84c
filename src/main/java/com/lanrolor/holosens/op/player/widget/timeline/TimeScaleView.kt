/*
 * Draws a horizontal time ruler for one day and lets the user drag it to pick a second. Callers
 * set the zoom with setAllBlockNum, the position with setCenterSecond or scrollToTime, and the
 * bars with setTimeList; each of these redraws the view. onDraw maps each second to an x position
 * through pxPerSecond, relative to the centre line. onTouchEvent works only after
 * setCanScroll(true); it turns finger movement into whole seconds and reports them through
 * NumberListener.
 */
package com.lanrolor.holosens.op.player.widget.timeline

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.util.Locale

/**
 * A day's time ruler (seconds 0..86399) centred on the selected second: minute blocks, a label every
 * ten minutes, the record segments as bars; dragging it moves the selected second.
 */
class TimeScaleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /**
     * onChanged fires on every whole-second step of a drag and on scrollToTime; onFinished fires
     * once on ACTION_UP or ACTION_CANCEL.
     */
    interface NumberListener {
        fun onChanged(v: TimeScaleView, second: Int)
        fun onFinished(v: TimeScaleView, second: Int)
    }

    private companion object {
        const val DAY = 24 * 60 * 60
        const val BLOCK_SECONDS = 60
        const val ALARM_RECORD = 65
    }

    /**
     * The number of one-minute blocks that span the full width; 80 blocks means the width shows
     * 4800 seconds.
     */
    private var allBlockNum = 80
    private var centerSecond = 0
    private var canScroll = false
    private var numberListener: NumberListener? = null
    /**
     * Each entry holds [start second, end second, record type].
     */
    private val segments = ArrayList<IntArray>()
    private var lastX = 0f

    /** Set when the user drags the ruler; the owner clears it when playback takes over again. */
    var isManuScroll = false

    /** True while a finger is on the ruler. */
    var isScrolling = false
        private set

    private val density = resources.displayMetrics.density
    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY; strokeWidth = density }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY; textSize = 10 * density; textAlign = Paint.Align.CENTER
    }
    private val recordPaint = Paint().apply { color = Color.parseColor("#5B9BF8") }
    private val alarmPaint = Paint().apply { color = Color.parseColor("#F5A623") }
    private val centerPaint = Paint().apply { color = Color.parseColor("#EC290B"); strokeWidth = 2 * density }

    fun setAllBlockNum(num: Int) {
        allBlockNum = num.coerceAtLeast(1)
        invalidate()
    }

    fun setCenterSecond(second: Int) {
        centerSecond = second.coerceIn(0, DAY - 1)
        invalidate()
    }

    fun setCanScroll(canScroll: Boolean) {
        this.canScroll = canScroll
    }

    fun setNumberListener(listener: NumberListener?) {
        numberListener = listener
    }

    /** Segments as [start "HH:mm:ss", end "HH:mm:ss", record type]; null clears them. */
    fun setTimeList(list: List<Array<out String?>?>?) {
        segments.clear()
        list?.forEach { item ->
            val start = item?.getOrNull(0)?.toSecond() ?: return@forEach
            val end = item.getOrNull(1)?.toSecond() ?: return@forEach
            segments.add(intArrayOf(start, end, item.getOrNull(2)?.toIntOrNull() ?: 0))
        }
        invalidate()
    }

    fun scrollToTime(second: Int) {
        setCenterSecond(second)
        numberListener?.onChanged(this, centerSecond)
    }

    private fun String.toSecond(): Int? {
        // The return inside map leaves toSecond at once with null when any part is not a number;
        // "01:02:03" gives 3723, while "10:00" has two parts and also gives null.
        val parts = split(":").map { it.trim().toIntOrNull() ?: return null }
        if (parts.size != 3) return null
        return parts[0] * 3600 + parts[1] * 60 + parts[2]
    }

    /**
     * This is 0 before layout, because width is 0 then, and onDraw returns early in that case.
     */
    private fun pxPerSecond() = width.toFloat() / (allBlockNum * BLOCK_SECONDS)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val scale = pxPerSecond()
        if (scale <= 0f) return
        val centerX = width / 2f
        // These are the seconds at the left and right edges; for example, with width 960, 80
        // blocks (0.2 px/s) and centre second 3600, the view shows 1200..6000.
        val first = centerSecond - centerX / scale
        val last = centerSecond + centerX / scale
        val h = height.toFloat()
        segments.forEach {
            // Segments that lie wholly outside the visible range are not drawn.
            if (it[1] < first || it[0] > last) return@forEach
            canvas.drawRect(
                centerX + (it[0] - centerSecond) * scale, h * 0.45f,
                centerX + (it[1] - centerSecond) * scale, h,
                if (it[2] == ALARM_RECORD) alarmPaint else recordPaint
            )
        }
        // Drawing starts at the minute block that holds the left edge, and never before block 0.
        var block = (first.toInt() / BLOCK_SECONDS).coerceAtLeast(0)
        // The limit includes DAY, so a 24:00 tick is drawn at the end of the day.
        while (block * BLOCK_SECONDS <= last && block * BLOCK_SECONDS <= DAY) {
            val second = block * BLOCK_SECONDS
            val x = centerX + (second - centerSecond) * scale
            // Every tenth block, that is every ten minutes, gets a longer tick and an HH:mm label;
            // block 130 is second 7800 and shows "02:10".
            val major = block % 10 == 0
            canvas.drawLine(x, 0f, x, h * if (major) 0.3f else 0.15f, tickPaint)
            if (major) {
                val label = String.format(Locale.US, "%02d:%02d", second / 3600, second / 60 % 60)
                canvas.drawText(label, x, h * 0.3f + textPaint.textSize, textPaint)
            }
            block++
        }
        // The centre marker is drawn last so that it stays on top of the bars and ticks.
        canvas.drawLine(centerX, 0f, centerX, h, centerPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets the touch pass to other views while scrolling is off.
        if (!canScroll) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isScrolling = true
                isManuScroll = true
                lastX = event.x
                // This keeps a scrolling parent from taking over the horizontal drag.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // Moving the finger left raises the second; at 0.2 px/s, a move of 3 px is 15 s.
                // lastX changes only after a whole second, so smaller moves add up.
                val seconds = ((lastX - event.x) / pxPerSecond()).toInt()
                if (seconds != 0) {
                    lastX = event.x
                    setCenterSecond(centerSecond + seconds)
                    numberListener?.onChanged(this, centerSecond)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isScrolling = false
                numberListener?.onFinished(this, centerSecond)
            }
        }
        // Every event is consumed, so the MOVE and UP that follow a DOWN reach this view.
        return true
    }
}
