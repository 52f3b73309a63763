/*
 * Backs Kotlin properties with one SharedPreferences file. Each delegate is bound to a key and a
 * default, and the default's runtime type picks which getter and putter are used. Every access
 * reads or writes the file directly with no cached value, so delegates with the same key in
 * different classes see each other's writes. setContext must be called once before any delegate is
 * read or written.
 */
package com.meltelor.didi.utils

import android.content.Context
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * SharedPreferences 属性委托: Int/Long/String/Boolean/Float are stored as they are, any other
 * Serializable value (such as UserBean) as a Base64 string of its serialized form.
 */
class Preference<T>(private val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    companion object {
        private const val FILE_NAME = "didi_preferences"

        /**
         * Until setContext runs, reading prefs throws UninitializedPropertyAccessException.
         * Keeping the application context means this static field holds no Activity.
         */
        private lateinit var context: Context

        fun setContext(context: Context) {
            this.context = context.applicationContext
        }

        private val prefs get() = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = findPreference(name, default)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = putPreference(name, value)

    @Suppress("UNCHECKED_CAST")
    private fun findPreference(name: String, default: T): T = with(prefs) {
        // The branch follows the default, not the stored value, so a key must keep one type:
        // getInt on a key written as a String throws ClassCastException. In the last branch a
        // missing key returns the default, and stored text is decoded back into an object.
        when (default) {
            is Int -> getInt(name, default)
            is Long -> getLong(name, default)
            is String -> getString(name, default)
            is Boolean -> getBoolean(name, default)
            is Float -> getFloat(name, default)
            else -> getString(name, null)?.let { deserialize(it) } ?: default
        } as T
    }

    /**
     * The putter is chosen by the value's type. apply updates the in-memory copy at once and
     * writes to disk in the background.
     */
    private fun putPreference(name: String, value: T) = with(prefs.edit()) {
        when (value) {
            is Int -> putInt(name, value)
            is Long -> putLong(name, value)
            is String -> putString(name, value)
            is Boolean -> putBoolean(name, value)
            is Float -> putFloat(name, value)
            else -> putString(name, serialize(value as Serializable))
        }
    }.apply()

    private fun serialize(value: Serializable): String {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(value) }
        // NO_WRAP keeps the Base64 text on one line, and deserialize decodes it with the same
        // flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
    }

    private fun deserialize(text: String): Any? =
        ObjectInputStream(ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP))).use { it.readObject() }
}
