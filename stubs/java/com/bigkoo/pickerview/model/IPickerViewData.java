// Stand-in for Android-PickerView's IPickerViewData (com.bigkoo.pickerview, not served by a
// registry): the text an option shows on the wheel.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
