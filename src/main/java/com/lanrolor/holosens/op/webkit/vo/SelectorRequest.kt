/*
 * Bundles one selector request: level, callback, Option tree, selection and title.
 */
package com.lanrolor.holosens.op.webkit.vo

class SelectorRequest(
        val  level:Int,
        val callback:String,
        val data:List<Option>,
        val selected:Array<String>?,
        val title:String
) {
}
