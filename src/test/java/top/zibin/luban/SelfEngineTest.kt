/*
 * Checks SelfEngine's output format and size on real encoded bitmaps, which is why GraphicsMode is
 * NATIVE. A 2000x1500 JPEG tagged ROTATE_90 comes out upright as 1500x2000 and is scaled so its
 * short side is 1080: 2000 × 1080 / 1500 = 1440. A 1500x1200 PNG comes out as a JPEG scaled by
 * 1080 / 1200 = 0.9, giving 1350x1080. Each size is allowed 3 pixels of rounding.
 */
package top.zibin.luban

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SelfEngineTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun image(name: String, width: Int, height: Int, format: Bitmap.CompressFormat): File =
        folder.newFile(name).also { file ->
            file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, it) }
        }

    /**
     * inJustDecodeBounds fills in the width, height and MIME type without decoding any pixels.
     */
    private fun bounds(file: File) = BitmapFactory.Options().also {
        it.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.path, it)
    }

    @Test
    fun rotatedJpegComesOutUprightWithShortSide1080() {
        // No suffix: the JPEG is known by its content.
        val src = image("photo", 2000, 1500, Bitmap.CompressFormat.JPEG)
        ExifInterface(src.path).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            saveAttributes()
        }

        val out = bounds(SelfEngine(src.path, File(folder.root, "out.jpg")).compress())

        assertEquals("image/jpeg", out.outMimeType)
        assertEquals(1080f, out.outWidth.toFloat(), 3f)
        assertEquals(1440f, out.outHeight.toFloat(), 3f)
    }

    @Test
    fun pngComesOutAsJpeg() {
        val src = image("shot.png", 1500, 1200, Bitmap.CompressFormat.PNG)

        val out = bounds(SelfEngine(src.path, File(folder.root, "out.jpg")).compress(90))

        assertEquals("image/jpeg", out.outMimeType)
        assertEquals(1350f, out.outWidth.toFloat(), 3f)
        assertEquals(1080f, out.outHeight.toFloat(), 3f)
    }
}
