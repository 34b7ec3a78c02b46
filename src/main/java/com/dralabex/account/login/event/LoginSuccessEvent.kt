/*
 * Carries a successful login's account, H5 flag, optional URL and extra details.
 */
package com.dralabex.account.login.event

import com.dralabex.account.login.account.Account

data class LoginSuccessEvent(
    val isH5: Boolean,
    val url: String? = null,
    val account: Account,
    val exInfo: LoginSuccessExInfo? = null,
)
