/*
 * Wraps a server reply as data, message and code, filled by Gson through the serialized names, and
 * exposes them through the AbsBaseResp accessors. Success is judged only by the code.
 */
package com.dallerel.android.data.network.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dallerel.android.core.data.model.BaseModel
import one.library.network.resolver.AbsBaseResp

open class BaseResp<T> : BaseModel(), AbsBaseResp<T> {

    @Expose
    @SerializedName("data")
    private var mData: T? = null

    @Expose
    @SerializedName(value = "message", alternate = ["msg", "iMsg"])
    private var mMessage: String? = null

    @Expose
    @SerializedName("code")
    private var mCode: Int = -1

    override fun isSuccess(): Boolean {
        // Only code 0 counts as success; every other value, including the default -1, is failure.
        return mCode == 0
    }

    override fun getCode(): Int {
        return mCode
    }

    override fun getMessage(): String? {
        return mMessage
    }

    override fun getData(): T? {
        return mData
    }

    override fun setData(d: T) {
        mData = d
    }

    fun setCode(code: Int) {
        mCode = code
    }

    fun setMessage(message: String) {
        mMessage = message
    }
}
