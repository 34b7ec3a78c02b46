package com.dralabex.module.common.interfaceprovider

import android.content.Context
import android.content.Intent

import java.util.ArrayList

//功能描述 zuji-framework 对外层提取提供的接口方法
interface IZujiFramework {
    /**
     * 获取省份，城市，区
     * */
    fun getCityNameInfo(lat: Double, lng: Double): String

    /**
     * 获取国家
     * */
    fun getCountryName(lat: Double, lng: Double): String

    /**
     * 获取英文国家
     * */
    fun getCountryNameEn(lat: Double, lng: Double): String
    /**
     * 获取国家，省份，城市
     * */
    fun getRegionNames(regionId: Int):ArrayList<String>

    //报错
    fun reportError(tag:String,e: Exception)
    //判断是否是正式包
    fun isRealUser():Boolean

    //判断是否是开发版本
    fun isDev():Boolean
    /**
     * 跳转webPager
     * */
    fun goWebView(url: String)

    /**
     * 跳转日迹反馈
     * */
    fun goZujiFeedback()

    /**
     * 跳转弹图反馈
     * */
    fun goDralaBexFeedback()

    /**
     * 分享
     * */
    fun shareTravel(context: Context, travelImageUrl: String, title: CharSequence , subTitle: CharSequence ,  pics: Array<String>, muid: String, date: String)

    /**
     * 友盟分享回调
     * */
    fun onUMShareActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * 跳转弹图登录页
     * */
    fun goToLoginWebView()

}
