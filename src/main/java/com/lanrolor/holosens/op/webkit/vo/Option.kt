/*
 * Tree node for a picker: the picker shows text, and childs holds the next-level options.
 */
package com.lanrolor.holosens.op.webkit.vo

import com.bigkoo.pickerview.model.IPickerViewData

class Option (
    var id:String,
    var text:String,
    var childs:List<Option>?
) :IPickerViewData{

    override fun getPickerViewText(): String {
        return text
    }

}
