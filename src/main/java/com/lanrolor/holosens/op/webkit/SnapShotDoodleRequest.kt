/*
 * Immutable holder of an upload URL, folder, callback and integer id.
 */
package com.lanrolor.holosens.op.webkit

class SnapShotDoodleRequest(
    val uploadUrl: String,
    val folder: String,
    val callBack: String,
    val id: Int
)
