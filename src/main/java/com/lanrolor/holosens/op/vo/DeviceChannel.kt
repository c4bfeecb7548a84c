/*
 * Carries one device channel's fields and derives a cloud bit mask from its motion and normal
 * flags.
 */
package com.lanrolor.holosens.op.vo

class DeviceChannel(
        val brand_id: String,
        val channel_id: Long,
        val channel_no: Int,
        val equipment_address: String,
        val equipment_alias: String,
        val equipment_id: Long,
        val equipment_model_id: String,
        val key_defence: String,
        val owner: Long,
        val print_screen: String,
        val motion: Boolean,
        val normal: Boolean
) {
        companion object {
                /**
                 * Distinct bits, so both can be set at once.
                 */
                const val DJ_CLOUD = 1 shl 0
                const val LX_CLOUD = 1 shl 1
        }

        val cloud: Int
                get() {
                        var cloud = 0
                        if (motion) cloud += DJ_CLOUD
                        if (normal) {
                                // Either branch sets bit 1: motion plus normal gives 1 + 2 = 3,
                                // normal alone gives 2, neither gives 0.
                                if (cloud > 0)  cloud += LX_CLOUD
                                else cloud = LX_CLOUD
                        }
                        return cloud
                }
}
