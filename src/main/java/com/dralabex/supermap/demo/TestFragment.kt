/*
 * Declares only a file-private argument key constant.
 */
package com.dralabex.supermap.demo

private const val ARG_PARAM1 = "param1"
