/*
 * Declares a stateless class with no fields or behavior.
 */
package com.dralabex.supermap.framework

class CloseMapEvent
