/*
 * Connects a CalendarView to the player's record queries. Each month change, and loadCurrent, asks
 * HwPlayerManager for that month's record dates and marks them as scheme days. Selecting a day
 * calls onSelect with its millis, year, month and weekday label. Queries run in the activity's
 * lifecycleScope, so they end with the activity.
 */
package com.lanrolor.holosens.op.calendar

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.dratelor.jvplay.HwPlayerManager
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import kotlinx.coroutines.launch

/**
 * The record calendar: marks the days of the shown month that have records and reports the day
 * tapped as (time, year, month, weekday).
 */
class CalendarHelper(
    private val activity: AppCompatActivity,
    private val player: HwPlayerManager,
    private val calendarView: CalendarView,
    private val onSelect: (time: Long, year: Int, month: Int, week: String) -> Unit,
) {
    /**
     * Indexed by Calendar.week, so that value must run from 0 to 6, with index 0 as the first
     * entry.
     */
    private val weeks = arrayOf("星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六")

    init {
        // Registered in init, so swiping to another month queries its records without any call
        // from the owner.
        calendarView.setOnMonthChangeListener { year, month -> loadMonth(year, month) }
        calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: Calendar) {}

            override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
                onSelect(calendar.timeInMillis, calendar.year, calendar.month, weeks[calendar.week])
            }
        })
    }

    /** Marks the record days of the month on show. */
    fun loadCurrent() {
        loadMonth(calendarView.curYear, calendarView.curMonth)
    }

    fun clearSchemeDate() {
        calendarView.clearSchemeDate()
    }

    private fun loadMonth(year: Int, month: Int) {
        activity.lifecycleScope.launch {
            // A null result leaves the current marks as they are.
            val dates = player.queryRecordDates(year, month) ?: return@launch
            // setSchemeDate takes a map keyed by each Calendar's toString(). Days not in this
            // month's results carry no mark.
            calendarView.setSchemeDate(dates.associate { date ->
                Calendar().apply {
                    this.year = date.year
                    this.month = date.month
                    day = date.day
                    scheme = "录"
                    // The hex literal exceeds Int.MAX_VALUE and so is a Long. toInt() keeps its
                    // low 32 bits as the ARGB Int the calendar expects.
                    schemeColor = 0xFFEC290B.toInt()
                }.let { it.toString() to it }
            })
        }
    }
}
