package valvozo.push.base

object DeviceUtil {
    /**
     * "MIUI", "EMUI" or "FLYME" by the ROM's system properties; null for any other ROM.
     */
    val romName: String?
        get() = when {
            property("ro.miui.ui.version.name").isNotEmpty() -> "MIUI"
            property("ro.build.version.emui").isNotEmpty() -> "EMUI"
            property("ro.build.display.id").contains("flyme", true) -> "FLYME"
            else -> null
        }

    private fun property(key: String): String = try {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, key) as String
    } catch (e: Exception) {
        ""
    }
}
