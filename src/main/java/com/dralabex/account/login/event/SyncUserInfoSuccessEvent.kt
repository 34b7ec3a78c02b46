package com.dralabex.account.login.event

/**
 * 同步用户信息事件
 */
class SyncUserInfoSuccessEvent
