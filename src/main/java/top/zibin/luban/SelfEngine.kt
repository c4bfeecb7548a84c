/*
 * Compresses an image into a JPEG at tagImg. Construction reads the source size, and compress
 * decodes a downscaled bitmap whose shorter side lands near 1080 px, rotates it by the EXIF
 * orientation and overwrites tagImg with the encoded bytes.
 */
package top.zibin.luban

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File

class SelfEngine(private val srcImg: String, private val tagImg: File) {

    /**
     * Set only for JPG sources; when it is null, rotatingImage returns the bitmap unchanged.
     */
    private var srcExif: ExifInterface? = null
    private val srcWidth: Int
    private val srcHeight: Int

    init {
        if (Checker.isJPG(srcImg)) {
            srcExif = ExifInterface(srcImg)
        }

        val options = BitmapFactory.Options()
        // Reads only the header for outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true
        options.inSampleSize = 1

        BitmapFactory.decodeFile(srcImg, options)
        srcWidth = options.outWidth
        srcHeight = options.outHeight
    }

    private fun computeSize(tagFactor: Int):Int{
        // E.g. for 4000x3000 the scale is 3000/1080 ≈ 2.78, so a factor of 1000 becomes 2777;
        // sources with a shorter side of 1080 or less keep the factor unchanged.
        val scale = minOf(srcWidth, srcHeight) / 1080.0f
        if (scale <= 1.0f){
            return tagFactor
        }
        return (tagFactor * scale).toInt()
    }
    /**
     * 旋转图片
     */
    private fun rotatingImage(bitmap: Bitmap): Bitmap {
        if (null == this.srcExif) {
            return bitmap
        }
        val matrix = Matrix()
        val degree: Int
        val orientation = srcExif?.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        // Flip and transpose orientations fall to 0, so only pure rotations are applied.
        degree = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
        matrix.postRotate(degree.toFloat())
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * 压缩图片，返回压缩好的图片；默认输出JPG格式
     */
    fun compress(quality: Int = 80): File {
        val options = BitmapFactory.Options()
        options.inTargetDensity = 1000
        // Decoding scales by inTargetDensity/inDensity, e.g. 1000/2777 turns 4000x3000 into about
        // 1440x1080.
        options.inDensity = computeSize(options.inTargetDensity)
        val bitmap = BitmapFactory.decodeFile(srcImg, options)
        val byteArrayOutputStream = ByteArrayOutputStream()
        val rbitmap = rotatingImage(bitmap)
        val srcFile = File(srcImg)
        // Sources of 204800 bytes or less are re-encoded at quality 100 instead of the requested
        // quality.
        val tagQuality = if (srcFile.length() <= 200 * 1024) 100 else quality
        rbitmap.compress(Bitmap.CompressFormat.JPEG, tagQuality, byteArrayOutputStream)
        rbitmap.recycle()
        byteArrayOutputStream.use {
            tagImg.outputStream().use {
                it.write(byteArrayOutputStream.toByteArray())
                it.flush()
            }
        }
        return tagImg
    }
}
