/*
 * Holds one operating promotion entry read from JSON: landing type, jump URL, poster image URL and
 * activity id.
 */
package com.dallerel.android.config

import org.json.JSONObject

class OperatingConfig {
    companion object {
        /**
         * Returns null for null input; missing keys leave "" for the strings and 0 for
         * landing_type, the same as the field defaults.
         */
        fun pauseFrom(data: JSONObject?): OperatingConfig? {
            data ?: return null
            return OperatingConfig().apply {
                mJumpUrl = data.optString("jump_url")
                mLandingType = data.optInt("landing_type")
                mPosterUrl = data.optString("image")
                mActivityId = data.optString("activity_id")
            }
        }
    }
    var mLandingType = 0
    var mJumpUrl = ""
    var mPosterUrl = ""
    var mActivityId = ""
}
