package jp.co.weltalin.android.yas.core

import android.graphics.Typeface
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import kotlinx.serialization.encoding.Encoder
import serialization.SerialEncoder
import settings.Config

abstract class AbstractDataStore : Encoder, SerialEncoder {

    abstract fun update(version: Int, tasks: List<Any?>)

    abstract fun getPage(limit: Int): List<Any?>

    abstract fun getById(id: Long): List<Any?>

    /**
     * Looks up entries by id and then deletes them, so an id with no match hands delete an empty
     * list.
     */
    fun deleteById(id: Long) {
        delete(getById(id))
    }

    abstract fun delete(tasks: List<Any?>)

    abstract fun getAll(): List<Any?>

    abstract fun insertAll(tasks: List<Any?>)

    abstract fun filter(tasks: List<Any?>): List<Any?>

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    abstract fun newInstance(clazz: Class<*>): Any

    companion object {
        /**
         * Reading this before it is assigned throws UninitializedPropertyAccessException.
         */
        lateinit var instance: AbstractDataStore

        /**
         * Rejects types that reflection cannot instantiate. The interface check runs first because
         * interfaces also carry the abstract modifier, and reversing the order would give them the
         * abstract-class message.
         */
        @JvmStatic
        @Throws(UnsupportedOperationException::class)
        fun checkInstantiable(clazz: Class<*>) {
            if (Modifier.isInterface(clazz.modifiers)) {
                throw UnsupportedOperationException(
                    "Interface can't be instantiated! Interface name: ${clazz.name}"
                )
            }

            if (Modifier.isAbstract(clazz.modifiers)) {
                throw UnsupportedOperationException(
                    "Abstract class can't be instantiated! Class name: ${clazz.name}"
                )
            }
        }
    }

    abstract fun setVersion(version: Int)

    abstract fun setTypeface(typeface: Typeface, flag: Boolean)

    abstract fun setConfig(config: Config)
}
