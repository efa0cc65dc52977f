/*
 * Holds the app's shared constants: environment codes, feedback upload type ids, the auth header
 * name, the H5 host and the cookie domains for it, the JavaScript refresh callback name, and the
 * Play Store package that AppUtil.gotoGP uses. DOMAIN_H5_ARRAY is a plain val because Kotlin const
 * cannot hold arrays.
 */
package com.dallerel.android.util

object AppConstants {

    /**
     * 应用名字
     */
    const val APP_NAME = "TeenPatti"

    /**
     * 生产环境
     */
    const val ENV_RELEASE = 0
    /**
     * 测试环境
     */
    const val ENV_TEST = 1
    /**
     * 开发环境
     */
    const val ENV_DEV = 2

    /**
     * 图片上传的id
     */
    const val LOG_TYPE_IMG = "img_feedback"

    /**
     * 日志上传的id
     */
    const val LOG_TYPE_FILE = "log_feedback"
    const val LOG_APP_NAME = "teenpatti"

    /**
     * API 认证token字段
     */
    const val API_HEADER_AUTH = "Authorization"

    /**
     * H5 域名
     */
    const val H5_HOST = "http://h5host.example"

    /**
     * 需要同步cookie的链接domain (前缀加"."), domain可能有多个
     */
    val DOMAIN_H5_ARRAY = arrayOf(".h5host.example")

    /**
     * JS 刷新App的回调js函数
     */
    const val WEB_NOTIFY_REFRESH_NAME: String = "jsNotifyRefresh"

    /**
     * 谷歌Play包名
     */
    const val GOOGLE_PLAY: String = "com.android.vending"
}
