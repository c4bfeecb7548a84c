/*
 * Writes null and non-null values with the nullable Parcel helpers, then reads them back from
 * position 0 in the same order.
 */
package core.common

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.sql.Date

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ParcelHelpersTest {
    @Test
    fun nullableValuesRoundTripInOrder() {
        val parcel = Parcel.obtain()
        parcel.writeLongOrNull(null)
        parcel.writeIntOrNull(null)
        parcel.writeLongOrNull(7L)
        // 0 must come back as 0, not null.
        parcel.writeIntOrNull(0)
        parcel.writeDate(null)
        parcel.writeDate(Date(1234L))
        parcel.writeString(null)
        // The trailing 42 checks that every helper before it read as many bytes as it wrote; a
        // shifted read would not give 42.
        parcel.writeInt(42)
        parcel.setDataPosition(0)

        assertNull(parcel.readLongOrNull())
        assertNull(parcel.readIntOrNull())
        assertEquals(7L, parcel.readLongOrNull())
        assertEquals(0, parcel.readIntOrNull())
        assertNull(parcel.readDate())
        assertEquals(Date(1234L), parcel.readDate())
        assertEquals("", parcel.readStringNoNull())
        assertEquals(42, parcel.readInt())
        parcel.recycle()
    }
}
