/*
 * Helpers for picking images from content URIs. decodeSampledBitmap reads the URI three times:
 * first for bounds, then for pixels at a power-of-two sample size, then for the EXIF orientation
 * used to rotate the result. The remaining helpers are separate from that path: JPEG-to-Base64
 * encoding, saving to the media store, and turning byte counts into 1024-based unit strings.
 * isSmallFileSize applies that unit rule to a size reported by the content provider.
 */
package app.image

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.text.DecimalFormat
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow

object ImageUtils {

    fun formatBytes(imgName: String, bytes: String): String {
        val df = bytes.toDouble()
        val sizeArrayOfBytes = arrayOf("bytes", "KB", "MB", "GB", "TB", "PB")
        val i: Int
        var retFormat = ""
        var retUnit = ""

        if (bytes != "0"){
            var k = floor(ln(df) / ln(1024.0)).toInt()
            // Inputs below one byte have a negative logarithm, so k is clamped to keep the index
            // at "bytes".
            k = if (k < 0) 0 else k
            i = k
            val decimalFormat = DecimalFormat("#,###.##")
            retFormat = decimalFormat.format(df / 1024.0.pow(floor(k.toDouble()))) + " " + sizeArrayOfBytes[i]
            retUnit = sizeArrayOfBytes[i]
        } else {
            retFormat = "0 " + sizeArrayOfBytes[0]
            retUnit = ""
        }

        return retFormat
    }

    /**
     * Only bounds are decoded, so no pixel memory is allocated. If opening or decoding fails, the
     * exception is printed and the loop below runs on whatever dimensions the options hold.
     */
    private fun calculateInSampleSize(contentResolver: ContentResolver, uri: Uri, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true

        try {
            contentResolver.openInputStream(uri)?.use { inputStream ->
                BitmapFactory.decodeStream(inputStream, null, options)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val height = options.outHeight
        val width = options.outWidth

        var inSampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            // Doubles while both halved sides still meet the request. For 4000x3000 with 1000x750
            // requested, the halves are 2000x1500; sizes 1 and 2 pass, and 4 stops at 500<1000.
            // The result is 4, which decodes to 1000x750.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * JPEG at quality 70. A null bitmap writes nothing, so the result encodes an empty array.
     * Base64.DEFAULT wraps its output in lines.
     */
    fun encodeBitmapToBase64(bitmap: Bitmap?): String {

            val stream = ByteArrayOutputStream()
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 70, stream)
            val byteArray = stream.toByteArray()
            return Base64.encodeToString(byteArray, Base64.DEFAULT)
    }

    /** The saved image's uri, or null when the media store could not insert it. */
    fun saveBitmap(contentResolver: ContentResolver, bitmap: Bitmap?, imageNm: String): Uri? {
        val stream = ByteArrayOutputStream()
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        // insertImage returns the new entry's content URI as a string, or null.
        val path = MediaStore.Images.Media.insertImage(contentResolver, bitmap, imageNm, null)
        return path?.let { Uri.parse(it) }
    }

    /**
     * The sample size is found by its own separate stream, so this stream is still unread when the
     * pixels are decoded. If openInputStream returns null, the result is null.
     */
    @Throws(IOException::class)
    fun decodeSampledBitmap(contentResolver: ContentResolver, uri: Uri, reqWidth: Int, reqHeight: Int): Bitmap? {
        var bitmap: Bitmap? = null

        contentResolver.openInputStream(uri)?.use { inputStream ->
            BitmapFactory.Options().run {
                inSampleSize = calculateInSampleSize(contentResolver, uri, reqWidth, reqHeight)
                bitmap = BitmapFactory.decodeStream(inputStream, null, this)?.let {
                    rotateBitmapIfRequired(contentResolver, it, uri)
                }
            }
        }

        return bitmap
    }

    /**
     * The filter flag smooths the resampling. For 90 and 270 degrees, the returned bitmap has
     * width and height swapped.
     */
    fun rotateBitmap(bitmap: Bitmap, degree: Int): Bitmap {
        val w = bitmap.width
        val h = bitmap.height

        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true)
    }

    /**
     * Any orientation tag other than the three rotations, including mirrored ones, returns the
     * input unchanged. The input is also returned when the stream cannot be opened.
     */
    @Throws(IOException::class)
    fun rotateBitmapIfRequired(contentResolver: ContentResolver, bitmap: Bitmap, uri: Uri): Bitmap {
        contentResolver.openInputStream(uri)?.use { inputStream ->
            ExifInterface(inputStream).run {
                val exif = getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)

                return when (getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> rotateBitmap(bitmap, 90)
                    ExifInterface.ORIENTATION_ROTATE_180 -> rotateBitmap(bitmap, 180)
                    ExifInterface.ORIENTATION_ROTATE_270 -> rotateBitmap(bitmap, 270)
                    else -> bitmap
                }
            }
        }

        return bitmap
    }

    /** Checks whether the content at [uri] is below one megabyte. */
    fun isSmallFileSize(contentResolver: ContentResolver, uri: Uri): Boolean {
        // If the query returns no cursor, the size falls back to "0". That leaves retUnit empty,
        // so the method returns false.
        val imageFileSizeInBytes: String = contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            val sizeIndex: Int = cursor.getColumnIndex(OpenableColumns.SIZE)
            cursor.moveToFirst()
            cursor.getLong(sizeIndex).toString()
        } ?: "0"

        val df = imageFileSizeInBytes.toDouble()
        val sizeArrayOfBytes = arrayOf("bytes", "KB", "MB", "GB", "TB", "PB")
        val i : Int
        var retDf = ""
        var retFormat = ""
        var retUnit = ""

        if (imageFileSizeInBytes != "0"){
            var k = floor(ln(df) / ln(1024.0)).toInt()
            k = if (k < 0) 0 else k
            i = k
            val decimalFormat = DecimalFormat("#,###.##")
            val df = df / 1024.0.pow(floor(k.toDouble()))
            retFormat = decimalFormat.format(df) + " " + sizeArrayOfBytes[i]
            retUnit = sizeArrayOfBytes[i]
            retDf = decimalFormat.format(df)
        } else
            retFormat = "0 " + sizeArrayOfBytes[0]

        // True only when k is 0 or 1, meaning under 1,048,576 bytes. 500,000 bytes gives k=1
        // ("KB") and true, while 2,000,000 gives k=2 ("MB") and false.
        return retUnit == "KB" || retUnit == "bytes"
    }
}
