/*
 * Pairs an image list with the position of the image shown first.
 */
package com.lanrolor.holosens.op.webkit.vo

class ViewPictureRequest(
    var current:Int,//[0,[images])
    var images:List<String>//["url"]
) {
}
