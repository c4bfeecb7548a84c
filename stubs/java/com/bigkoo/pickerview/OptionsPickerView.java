// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview, not served by a
// registry): a bottom dialog, built in code, with one to three linked wheels (framework
// NumberPickers). Each wheel lists the children of the item chosen on the wheel before it; the
// confirm button reports the three indices.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * The builder sets fields on a single instance, setPicker only stores the lists, and show builds a
 * new dialog on each call. The number of wheels follows which lists are non-null. fill reads the
 * children of the choices on the earlier wheels, shows one blank entry when there are none, and
 * clamps the requested index. Moving a wheel refills every later wheel from its first item.
 * Confirm passes the wheel values to the listener, with zero for a wheel never created, and then
 * dismisses.
 */
public class OptionsPickerView {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Context context;
    private final OnOptionsSelectListener listener;
    private int textColorCenter = Color.BLACK;
    private int select1, select2, select3;
    private List<?> items1;
    private List<?> items2;
    private List<?> items3;
    private final NumberPicker[] wheels = new NumberPicker[3];

    private OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public <T> void setPicker(List<T> options1Items, List<? extends List<T>> options2Items,
                              List<? extends List<? extends List<T>>> options3Items) {
        items1 = options1Items;
        items2 = options2Items;
        items3 = options3Items;
    }

    public void show() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dialog.dismiss());
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> {
            listener.onOptionsSelect(value(0), value(1), value(2), v);
            dialog.dismiss();
        });
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        LinearLayout row = new LinearLayout(context);
        int columns = items3 != null ? 3 : items2 != null ? 2 : 1;
        for (int i = 0; i < columns; i++) {
            final int column = i;
            NumberPicker wheel = new NumberPicker(context);
            wheel.setTextColor(textColorCenter);
            wheel.setWrapSelectorWheel(false);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // A new choice refills the wheels after it from their first item.
            wheel.setOnValueChangedListener((picker, oldValue, newValue) -> {
                for (int next = column + 1; next < columns; next++) fill(next, 0);
            });
            wheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(row);
        int[] selected = {select1, select2, select3};
        for (int i = 0; i < columns; i++) fill(i, selected[i]);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private void fill(int column, int selected) {
        List<?> list = column == 0 ? items1 : column == 1 ? child(items2, value(0)) : child(child(items3, value(0)), value(1));
        int count = list == null ? 0 : list.size();
        String[] texts = new String[Math.max(count, 1)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            Object item = list.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        NumberPicker wheel = wheels[column];
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(Math.max(0, Math.min(selected, texts.length - 1)));
    }

    private static List<?> child(List<?> lists, int index) {
        return lists != null && index < lists.size() ? (List<?>) lists.get(index) : null;
    }

    private int value(int column) {
        return wheels[column] == null ? 0 : wheels[column].getValue();
    }

    public static class Builder {
        private final OptionsPickerView view;

        public Builder(Context context, OnOptionsSelectListener listener) {
            view = new OptionsPickerView(context, listener);
        }

        public Builder setTextColorCenter(int color) { view.textColorCenter = color; return this; }

        public Builder setSelectOptions(int option1, int option2, int option3) {
            view.select1 = option1;
            view.select2 = option2;
            view.select3 = option3;
            return this;
        }

        public OptionsPickerView build() { return view; }
    }
}
