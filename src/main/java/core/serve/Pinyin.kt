/*
 * Converts Chinese text to lowercase, toneless pinyin with one shared pinyin4j output format,
 * which is configured once when the object is initialised and writes ü as the Unicode character.
 * The String extension does the work, and pinyinOf exposes it as a plain function.
 */
package core.serve

import java.util.Locale

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination

import timber.log.Timber

object Pinyin {
    var format = HanyuPinyinOutputFormat()

    init {
        format.caseType = HanyuPinyinCaseType.LOWERCASE
        format.toneType = HanyuPinyinToneType.WITHOUT_TONE
        format.vCharType = HanyuPinyinVCharType.WITH_U_UNICODE
    }

    @Throws(BadHanyuPinyinOutputFormatCombination::class)
    fun String.pinyin(): String {
        val text = this
        if (text.isEmpty()) {
            return ""
        }

        val pinyin = StringBuilder()
        text.forEach {
            // Only the first reading of each character is kept. Characters for which pinyin4j
            // gives no reading are skipped.
            val array = PinyinHelper.toHanyuPinyinStringArray(it, format) ?: return@forEach
            if (array.isEmpty()) {
                return@forEach
            }
            val reading = array[0] ?: return@forEach
            // The separator goes only between readings, so characters without one add nothing.
            if (pinyin.isNotEmpty()) {
                pinyin.append(',')
            }
            pinyin.append(reading)
        }

        Timber.i("Pinyin=>$text => $pinyin")

        // For example, "中文" yields "zhong,wen". If no character had a reading, as with "Abc", the
        // lowercased input "abc" is returned instead.
        return pinyin.toString().ifEmpty { text.lowercase(Locale.CHINA) }
    }

    /**
     * The JVM name pinyinOf keeps this from clashing with the extension, whose JVM signature also
     * takes a single String.
     */
    @JvmName("pinyinOf") fun pinyin(text: String) = text.pinyin()
}
