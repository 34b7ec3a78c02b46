/*
 * Declares the two string-taking methods, i and e, that LogUtil forwards its messages to.
 */
package com.dralabex.map.log

interface BaseLogger {
    fun i(message:String)
    fun e(message: String)
}
