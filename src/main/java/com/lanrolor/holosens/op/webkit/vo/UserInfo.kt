/*
 * Holds the user's default company id, which stays null until set.
 */
package com.lanrolor.holosens.op.webkit.vo

class UserInfo {
    var defaultCompanyId:String?=null
}
