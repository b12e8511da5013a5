package com.welvevo.naviafleet.utils

import android.content.Context

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * The key is used directly as a file name in the app's private files directory.
 */
object InternalStorage {

    /**
     * Write Serializable object to a private internal file named by key.
     */
    @Throws(IOException::class)
    fun writeObject(context: Context, key: String, value: Any) {
        // MODE_PRIVATE replaces any existing file with this key, and the object must be
        // Serializable.
        val fos = context.openFileOutput(key, Context.MODE_PRIVATE)
        val oos = ObjectOutputStream(fos)
        oos.writeObject(value)
        oos.close()
        fos.close()
    }

    /**
     * Get Serializable object from the private internal file named by key.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    fun readObject(context: Context, key: String): Any {
        // Throws FileNotFoundException if nothing was written under this key; callers cast the
        // result to the stored type.
        val fis = context.openFileInput(key)
        val ois = ObjectInputStream(fis)
        // Closing the object stream closes the file too.
        return ois.use { it.readObject() }
    }
}
