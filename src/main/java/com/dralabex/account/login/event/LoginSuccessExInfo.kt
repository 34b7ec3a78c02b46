/*
 * Extra login details: uId and type required, userName and avatar optional.
 */
package com.dralabex.account.login.event

data class LoginSuccessExInfo(
    val userName: String? = null,
    val avatar: String? = null,
    val uId: String,
    val type: String,
)
