/*
 * Builds a cascading picker with one to three columns from a SelectorRequest tree, preselects the
 * entries whose ids match the request's selected array, and sends the user's choice back to the
 * page. show clears three parallel lists on the instance and refills them with each option, its
 * childs and their childs. A builder callback then reads those lists at the chosen indexes and
 * passes a JSON array of id/text options to the bridge's evaluateCallBack on the main dispatcher.
 */
package com.lanrolor.holosens.op.webkit

import android.graphics.Color
import androidx.lifecycle.lifecycleScope
import com.bigkoo.pickerview.OptionsPickerView
import com.lanrolor.holosens.op.webkit.vo.Option
import com.lanrolor.holosens.op.webkit.vo.SelectorRequest
import core.common.JSON
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

class OptionsPicker(private val mJavaScriptBridge: JavaScriptBridge) {

    /**
     * Column indexes handed to setSelectOptions. Each is set only when an id matches. select2 and
     * select3 scan the children of every parent, so the last matching index wins.
     */
    private var select1 = 0
    private var select2 = 0
    private var select3 = 0

    /**
     * These lists must keep parallel shapes for setPicker: options2Items[i] holds the children of
     * options1Items[i], and options3Items[i][j] holds the grandchildren of options2Items[i][j].
     */
    private val options1Items: ArrayList<Option> = arrayListOf()
    private val options2Items: ArrayList<ArrayList<Option>> = arrayListOf()
    private val options3Items: ArrayList<ArrayList<ArrayList<Option>>> = arrayListOf()


    fun show(
        data: SelectorRequest
    ) {
        // A null or empty selected becomes three blanks so that indexes 0 to 2 stay in range. A
        // non-empty array must hold at least as many entries as the columns it is compared
        // against.
        val selected =
            if (data.selected == null || data.selected.isEmpty()) arrayOf(
                "",
                "",
                ""
            ) else data.selected

        options1Items.clear()
        options2Items.clear()
        options3Items.clear()

        data.data.forEachIndexed { i, option ->
            val options2Items1 = arrayListOf<Option>()
            val options3Items1 = arrayListOf<ArrayList<Option>>()

            if (selected[0] == option.id) {
                select1 = i;
            }

            // At level 1 the child lists stay empty but are still appended below, so every index i
            // has an entry.
            if (data.level >= 2) {
                option.childs?.forEachIndexed { j, option1 ->
                    if (selected[1] == option1.id) {
                        select2 = j
                    }
                    val options3: ArrayList<Option> = arrayListOf()
                    // Below level 3 each child still gets an empty list, which keeps
                    // options3Items[i] the same length as options2Items[i].
                    if (data.level >= 3) {
                        option1.childs?.forEachIndexed { k, option2 ->
                            if (selected[2] == option2.id) {
                                select3 = k;
                            }
                            options3.add(option2)
                        }
                    }

                    options2Items1.add(option1)
                    options3Items1.add(options3)
                }
            }

            options1Items.add(option)
            options2Items.add(options2Items1)
            options3Items.add(options3Items1)
        }

        val view =
            OptionsPickerView.Builder(
                mJavaScriptBridge.mActivity
            ) { options1, options2, options3, v ->
                val selectedOption = arrayListOf<Option>()

                // The getOrNull guards cover empty columns. For example, a first-level option with
                // no childs yields a one-element result. Each chosen option is copied with null
                // children, so the JSON stays flat.
                if (options1Items.size != 0) {
                    val o1 = options1Items[options1]
                    selectedOption.add(
                        Option(
                            o1.id, o1.text, null
                        )
                    )
                }

                if (options2Items.getOrNull(options1)?.getOrNull(options2) != null) {
                    val o2 = options2Items[options1][options2]
                    selectedOption.add(
                        Option(
                            o2.id, o2.text, null
                        )
                    )
                }

                if (options3Items.getOrNull(options1)?.getOrNull(options2)?.getOrNull(options3) != null) {
                    val o3 = options3Items[options1][options2][options3]
                    selectedOption.add(
                        Option(
                            o3.id, o3.text, null
                        )
                    )
                }

                // If the activity is null, nothing is sent. Failures while evaluating the callback
                // are only logged.
                mJavaScriptBridge.mActivity?.lifecycleScope?.launch(Dispatchers.Main) {
                    try {
                        mJavaScriptBridge.evaluateCallBack(
                            data.callback,
                            JSON.toJson(selectedOption)
                        )
                    } catch (e: Exception) {
                        Timber.e(e)
                    }
                }
            }
                .setTextColorCenter(Color.BLACK)
                .setSelectOptions(
                    select1,
                    select2,
                    select3
                )
                .build()

        // Levels 1 and 2 pass null for the unused columns. Any other level, including 0 or values
        // above 3, gets all three lists.
        when (data.level) {
            1 -> {
                view.setPicker(options1Items, null, null)
            }
            2 -> {
                view.setPicker(options1Items, options2Items, null)
            }
            else -> {
                view.setPicker(
                    options1Items,
                    options2Items,
                    options3Items
                )
            }
        }
        view.show()
    }
}
