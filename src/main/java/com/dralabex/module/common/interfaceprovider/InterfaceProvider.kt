/*
 * A process-wide registry that maps a Class key to one implementation, held in a static concurrent
 * map. The first registration for a key wins until unregister removes it, and get returns null for
 * unknown keys.
 */
package com.dralabex.module.common.interfaceprovider

import java.util.concurrent.ConcurrentHashMap

//功能描述 接口服务管理
class InterfaceProvider {

    companion object {

        private val serviceContainer = ConcurrentHashMap<Class<*>, Any>(4)

        fun <T> register(clazz: Class<T>, impl: T) {
            // A second register for the same key keeps the first implementation.
            val temp = serviceContainer[clazz]
            if (temp == null) {
                serviceContainer[clazz] = impl as Any
            }
        }

        fun <T> get(clazz: Class<T>): T? {

            return if (serviceContainer[clazz] == null) {
                null
            } else {
                // The cast is unchecked.
                serviceContainer[clazz] as T?
            }
        }

        fun <T> unregister(clazz: Class<T>) {
            serviceContainer.remove(clazz)
        }
    }

}
