package com.dralabex.account.login.event

/**
 * 退出账户事件
 */
class LogoutSuccessEvent
