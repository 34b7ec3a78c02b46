/*
 * Delegate running its initializer on the first read and returning the stored result afterwards.
 */
package com.dralabex.module.common.utils

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

private class Lazy <in T, V>(private val initializer: (T, KProperty<*>) -> V) :
        ReadOnlyProperty<T, V> {

    /**
     * Marks that no value exists yet, so a null result is still cached.
     */
    private object EMPTY
    private var value: Any? = EMPTY

    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (value == EMPTY) {
            value = initializer(thisRef, property)
        }
        @Suppress("UNCHECKED_CAST")
        return value as V
    }
}
