// Stand-in for calendarview's CalendarView (com.haibin.calendarview, not served by a registry): a
// month grid built in code, with arrows to the months before and after (reported to the month
// listener), marked days (setSchemeDate) showing their mark under the day in its colour, and a
// tapped day selected and reported to the select listener.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CalendarView extends LinearLayout {
    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        /**
         * Nothing in this stub ever calls this, since it keeps no minimum or maximum date; the
         * library calls it when a day outside its set range is tapped.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    private OnMonthChangeListener monthChangeListener;
    private OnCalendarSelectListener selectListener;
    private final Map<String, Calendar> schemes = new HashMap<>();
    private final TextView title;
    private final TextView[] cells = new TextView[42];
    private int year, month;
    private String selected;

    /**
     * The attrs go only to LinearLayout: this stub reads none of the library's own XML attributes
     * (week start, colours, month view), so its grid always starts on Sunday with fixed colours.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        java.util.Calendar today = java.util.Calendar.getInstance();
        year = today.get(java.util.Calendar.YEAR);
        month = today.get(java.util.Calendar.MONTH) + 1;
        LinearLayout header = new LinearLayout(context);
        header.addView(cell("<"), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        title = cell("");
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
        header.addView(cell(">"), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.getChildAt(0).setOnClickListener(v -> shift(-1));
        header.getChildAt(2).setOnClickListener(v -> shift(1));
        addView(header);
        String[] weekdays = new DateFormatSymbols().getShortWeekdays(); // [1] is Sunday
        LinearLayout weekRow = new LinearLayout(context);
        for (int i = 1; i <= 7; i++) weekRow.addView(cell(weekdays[i]), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(weekRow);
        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                TextView day = cell("");
                day.setMinLines(2);
                day.setOnClickListener(v -> select((Calendar) v.getTag()));
                cells[r * 7 + c] = day;
                row.addView(day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            addView(row);
        }
        refresh();
    }

    private TextView cell(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 8, 0, 8);
        return view;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        monthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        selectListener = listener;
    }

    /** The year of the month on show. */
    public int getCurYear() {
        return year;
    }

    /** The month on show, 1 to 12. */
    public int getCurMonth() {
        return month;
    }

    /** Marks the days given, keyed by Calendar.toString(). */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes.clear();
        schemes.putAll(schemeDates);
        refresh();
    }

    public void clearSchemeDate() {
        schemes.clear();
        refresh();
    }

    /**
     * Months here change only through the two arrows and have no bounds, unlike the library, which
     * pages by swiping within its year range.
     */
    private void shift(int months) {
        int index = year * 12 + month - 1 + months;
        year = index / 12;
        month = index % 12 + 1;
        refresh();
        if (monthChangeListener != null) monthChangeListener.onMonthChange(year, month);
    }

    private void select(Calendar day) {
        if (day == null) return;
        selected = day.toString();
        refresh();
        if (selectListener != null) selectListener.onCalendarSelect(day, true);
    }

    private void refresh() {
        title.setText(String.format(Locale.getDefault(), "%d-%02d", year, month));
        java.util.Calendar first = java.util.Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        int offset = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int i = 0; i < cells.length; i++) {
            TextView cell = cells[i];
            int day = i - offset + 1;
            Calendar date = null;
            // Days of the months before and after stay blank and untappable here, where the
            // library by default shows them in the grid.
            if (day >= 1 && day <= days) {
                date = new Calendar();
                date.setYear(year);
                date.setMonth(month);
                date.setDay(day);
            }
            Calendar scheme = date == null ? null : schemes.get(date.toString());
            cell.setTag(date);
            cell.setText(date == null ? "" : scheme == null || scheme.getScheme() == null ? String.valueOf(day) : day + "\n" + scheme.getScheme());
            cell.setTextColor(scheme == null ? Color.BLACK : scheme.getSchemeColor());
            cell.setBackgroundColor(date != null && date.toString().equals(selected) ? Color.LTGRAY : Color.TRANSPARENT);
        }
    }
}
