/*
 * Forwards messages to one shared BaseLogger set by init; until init runs, each call does nothing
 * and returns null.
 */
package com.dralabex.map.log

object LogUtil {
    var logger:BaseLogger? = null

    fun init(logger: BaseLogger){
        this.logger = logger
    }


    fun i(message:String): Unit? {
        return logger?.i(message)
    }

    fun e(message: String):Unit? {
        return logger?.e(message)
    }
}
