/*
 * Holds one piece of text in several languages, keyed by language tag. parse builds it from a
 * server JSON object, and it is carried between components as a Parcelable. parse always stores
 * all four tags from LanguageCodes, using an empty string for any tag absent from the JSON, and
 * getTextByLanguageCode reads them back with an English fallback. The parcel form is the entry
 * count followed by key/value pairs, written and read in the same order.
 */
package com.xl.basic.update.teenpatti;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TextLanguageInfo implements Parcelable, Serializable {

    private HashMap<String, String> map = new HashMap<>();

    /**
     * Falls back to the English entry when the requested one is missing or empty. The result can
     * still be empty if English was absent from the JSON, or null if the map has no English key at
     * all.
     */
    public String getTextByLanguageCode(String code) {
        String text = map.get(code);
        if (TextUtils.isEmpty(text)) {
            text = map.get(LanguageCodes.LANG_CODE_ENGLISH);
        }
        return text;
    }

    /**
     * A null object yields null, which UpdateInfo treats as "use the built-in string resource".
     */
    public static TextLanguageInfo parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            TextLanguageInfo info = new TextLanguageInfo();
            info.map.put(LanguageCodes.LANG_CODE_ENGLISH, jsonObject.optString(LanguageCodes.LANG_CODE_ENGLISH));
            info.map.put(LanguageCodes.LANG_CODE_HINDI, jsonObject.optString(LanguageCodes.LANG_CODE_HINDI));
            info.map.put(LanguageCodes.LANG_CODE_INDONESIAN, jsonObject.optString(LanguageCodes.LANG_CODE_INDONESIAN));
            info.map.put(LanguageCodes.LANG_CODE_VIETNAMESE, jsonObject.optString(LanguageCodes.LANG_CODE_VIETNAMESE));
            return info;
        }
        return null;
    }

    public TextLanguageInfo() {
    }

    protected TextLanguageInfo(Parcel in) {
        int mapSize = in.readInt();
        map = new HashMap<>();
        for (int i = 0; i < mapSize; i++) {
            map.put(in.readString(), in.readString());
        }
    }

    public static final Creator<TextLanguageInfo> CREATOR = new Creator<TextLanguageInfo>() {
        @Override
        public TextLanguageInfo createFromParcel(Parcel in) {
            return new TextLanguageInfo(in);
        }

        @Override
        public TextLanguageInfo[] newArray(int size) {
            return new TextLanguageInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }
}
