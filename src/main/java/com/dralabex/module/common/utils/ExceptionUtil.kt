/*
 * Builds a text trace: the message, or empty when null, then one line per stack frame.
 */
package com.dralabex.module.common.utils

fun getStackTrace(e: Exception): String {
    var result = e.message ?: ""
    e.stackTrace.forEach { stackTraceElement ->
        result += stackTraceElement.className + "+line: " +
                stackTraceElement.lineNumber + stackTraceElement.methodName + "()\n"
    }
    return result
}
