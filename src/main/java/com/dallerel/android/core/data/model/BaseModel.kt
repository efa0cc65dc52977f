/*
 * Serializes any subclass with Gson: toString gives compact JSON, toJson gives pretty-printed
 * JSON, and toJSONObject parses that pretty JSON back into an org.json object.
 */
package com.dallerel.android.core.data.model

import com.google.gson.GsonBuilder
import org.json.JSONObject

open class BaseModel {
    override fun toString(): String {
        return GsonBuilder()
            .enableComplexMapKeySerialization()
            .create()
            .toJson(this)
    }

    fun toJson(): String {
        return GsonBuilder()
            .enableComplexMapKeySerialization()
            .setPrettyPrinting()
            .create()
            .toJson(this)
    }

    fun toJSONObject(): JSONObject {
        return JSONObject(this.toJson())
    }
}
