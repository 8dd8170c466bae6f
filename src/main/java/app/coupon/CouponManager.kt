/*
 * Keeps a list of coupon records, each a string map read through the keys coupon_id, coupon_uuid
 * and coupon_expiry. The list is serialized with Java object streams to a file named list in the
 * coupon folder under the app data directory, and each coupon's bytes sit in a separate file named
 * by its coupon_uuid. A single shared instance comes from getInstance, and initialize must run
 * before any file access because every path is built from the stored Context. The list is loaded
 * into memory on first use, and deleteCoupon and removeExpiredCoupons change that copy and then
 * rewrite the whole list file.
 */
package app.coupon

import android.content.Context
import app.brivatia.Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

class CouponManager {
    /**
     * Set only by initialize; getCouponDir dereferences it with !!, so any file access before
     * initialize throws.
     */
    private var context: Context? = null
    /**
     * In-memory copy of the list file, null until first loaded, then shared by every lookup and
     * rewritten in full after each removal.
     */
    private var coupons: ArrayList<HashMap<String, String>>? = null

    companion object {
        private var sInstance: CouponManager? = null

        /**
         * The null check and creation run under a lock on the class, so concurrent first calls end
         * up with one instance.
         */
        fun getInstance(): CouponManager {
            synchronized(CouponManager::class.java) {
                if (sInstance == null)
                    sInstance = CouponManager()
            }

            return sInstance!!
        }
    }

    /**
     * A missing or unreadable list file yields an empty list, so coupons is never null once
     * loaded.
     */
    private fun loadCouponList(): ArrayList<HashMap<String, String>> {
        val list = readArrayFromFile("list")
        if (list == null)
            return ArrayList()

        return list
    }

    /**
     * Returns the same mutable list held in memory, so a caller's changes to it are saved by the
     * next write of the list file.
     */
    fun getCoupons(): ArrayList<HashMap<String, String>>? {
        if (coupons == null) {
            coupons = loadCouponList()
        }

        return coupons
    }

    /**
     * Pruning right after storing the Context also loads the list and rewrites the list file.
     */
    fun initialize(context: Context) {
        this.context = context
        removeExpiredCoupons()
    }

    fun getCouponDir(): String {
        return this.context!!.applicationInfo.dataDir + "/coupon"
    }

    /**
     * Only the first record whose coupon_id matches is used, and its bytes come from the file
     * named by its coupon_uuid; no match gives null.
     */
    fun getCouponBytes(couponId: String): ByteArray? {
        if (coupons == null) {
            coupons = loadCouponList()
        }

        for (coupon in coupons!!) {
            if (coupon["coupon_id"] == couponId) {
                return readFile(coupon["coupon_uuid"])
            }
        }

        return null
    }

    /**
     * Acts only on a record already in the in-memory list and does not save the list, so callers
     * write the list file afterwards.
     */
    private fun removeCoupon(coupon: HashMap<String, String>) {
        if (coupons!!.contains(coupon)) {
            if (coupon.containsKey("coupon_uuid")) {
                deleteFile(coupon["coupon_uuid"])
            }
            coupons!!.remove(coupon)
        }
    }

    /**
     * Returns right after the first match, which also stops iterating a list that removeCoupon has
     * just changed. The result is that of the write, and false also means no coupon had that id.
     */
    fun deleteCoupon(couponId: String): Boolean {
        if (coupons == null) {
            coupons = loadCouponList()
        }

        for (coupon in coupons!!) {
            if (coupon["coupon_id"] == couponId) {
                removeCoupon(coupon)
                return writeArrayToFile("list", coupons)
            }
        }

        return false
    }

    private fun removeExpiredCoupons() {
        if (coupons == null) {
            coupons = loadCouponList()
        }

        // Matches are gathered first and removed after the loop, since removing from a list while
        // iterating it throws ConcurrentModificationException.
        val couponsToRemove = ArrayList<HashMap<String, String>>()
        val currentTime = Date().time

        for (coupon in coupons!!) {
            // A missing or empty expiry never expires. The value is read as epoch milliseconds: an
            // expiry of 1000 counts as past once the current time is 1001, and a non-numeric value
            // makes toLong throw.
            if (coupon["coupon_expiry"] != null && coupon["coupon_expiry"]!!.isNotEmpty()) {
                if (currentTime > coupon["coupon_expiry"]!!.toLong()) {
                    couponsToRemove.add(coupon)
                }
            }
        }

        for (coupon in couponsToRemove) {
            removeCoupon(coupon)
        }

        // The list file is rewritten even when nothing was removed.
        writeArrayToFile("list", coupons)
    }

    private fun deleteFile(filename: String?) {
        val dir = File(getCouponDir())

        // deleteOnExit defers removal of the file until the virtual machine terminates.
        File(dir, filename).deleteOnExit()
    }

    /**
     * Creates the coupon folder if needed, then reads the whole file into memory; an IOException,
     * which includes a missing file, is logged and gives null.
     */
    private fun readFile(filename: String?): ByteArray? {
        val dir = File(getCouponDir())
        if (!dir.exists()) {
            dir.mkdir()
        }

        var objectExists = false
        var resultData: ByteArray? = null

        val file = File(dir, filename)
        if (dir.exists())
            objectExists = true

        if (objectExists) {
            try {
                resultData = file.inputStream().use { it.readBytes() }
            } catch (e: java.io.IOException) {
                Logger.error(
                    "CouponManager",
                    "IOException during readFile() - ${e.localizedMessage}"
                )
                resultData = null
            }
        }

        return resultData
    }

    /**
     * Deserializes the list with an ObjectInputStream; a missing file, an I/O error or an unknown
     * class gives null, and the cast does not check the element types.
     */
    private fun readArrayFromFile(filename: String): ArrayList<HashMap<String, String>>? {
        val dir = File(getCouponDir())
        if (!dir.exists()) {
            dir.mkdir()
        }

        val file = File(dir, filename)

        var fileExists = false
        var inputStream: FileInputStream? = null
        var inputStream1: ObjectInputStream? = null

        try {
            if (file.exists()) {
                fileExists = true
            } else {
                return null
            }

            if (fileExists) {
                inputStream = FileInputStream(file)
                inputStream1 = ObjectInputStream(inputStream)
                @Suppress("UNCHECKED_CAST")
                return inputStream1.readObject() as ArrayList<HashMap<String, String>>
            }
        } catch (e: java.io.IOException) {
            Logger.error(
                "CouponManager",
                "IOException during readArrayFromFile() - ${e.localizedMessage}"
            )
            return null
        } catch (e: ClassNotFoundException) {
            Logger.error(
                "CouponManager",
                "ClassNotFoundException during readArrayFromFile() - ${e.localizedMessage}"
            )
            return null
        } finally {
            // Failures while closing are ignored
            try {
                inputStream?.close()
                inputStream1?.close()
            } catch (e: IOException) {
                e.message!!
            }
        }

        return null
    }

    /**
     * A null list or an I/O error gives false, and otherwise true, even if closing fails.
     * FileOutputStream truncates, so each call replaces the previous list.
     */
    private fun writeArrayToFile(filename: String, array: ArrayList<HashMap<String, String>>?): Boolean {
        if (array == null) {
            Logger.info("CouponManager", "writeArrayToFile() - array is null")
            return false
        }

        val dir = File(getCouponDir())
        if (!dir.exists()) {
            dir.mkdir()
        }

        val file = File(dir, filename)

        var outputStream: FileOutputStream? = null
        var outputStream1: ObjectOutputStream? = null

        try {
            if (!file.exists()) {
                file.createNewFile()
            }

            outputStream = FileOutputStream(file)
            outputStream1 = ObjectOutputStream(outputStream)
            outputStream1.writeObject(array)

        } catch (e: java.io.IOException) {
            Logger.error(
                "CouponManager",
                "IOException during writeArrayToFile() - ${e.localizedMessage}"
            )
            return false
        } finally {
            // The object stream is closed first so its buffered data reaches the file
            try {
                outputStream1?.close()
                outputStream?.close()
            } catch (e: IOException) {
                e.message!!
            }
        }

        return true
    }
}
