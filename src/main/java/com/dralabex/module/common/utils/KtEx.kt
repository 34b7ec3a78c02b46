/*
 * Sets a view's visibility only when it differs from the current value, skipping redundant
 * assignments.
 */
package com.dralabex.module.common.utils

import android.view.View

fun View.gone() { if (View.GONE != this.visibility) this.visibility = View.GONE }
fun View.visible() { if (View.VISIBLE != this.visibility) this.visibility = View.VISIBLE }
fun View.invisible() { if (View.INVISIBLE != this.visibility) this.visibility = View.INVISIBLE }
