/*
 * Holds a tab's name per language code and looks names up with an English fallback. The map is
 * filled either from a JSON object, reading four known code keys, or from a Parcel; writeToParcel
 * and the Parcel constructor share one layout, a count followed by key and value pairs.
 */
package com.dallerel.android.center.bottomnav;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HomeTabLanguageInfo implements Parcelable {

    /**
     * Parcelable factory through which instances are rebuilt with the Parcel constructor.
     */
    public static final Creator<HomeTabLanguageInfo> CREATOR =
            new Creator<HomeTabLanguageInfo>() {
                @Override
                public HomeTabLanguageInfo createFromParcel(Parcel in) {
                    return new HomeTabLanguageInfo(in);
                }

                @Override
                public HomeTabLanguageInfo[] newArray(int size) {
                    return new HomeTabLanguageInfo[size];
                }
            };
    private HashMap<String, String> map = new HashMap<>();

    public HomeTabLanguageInfo() {
    }

    protected HomeTabLanguageInfo(Parcel in) {
        int n = in.readInt();
        map = new HashMap<>();
        for (int i = 0; i < n; ++i) {
            // Java evaluates arguments left to right, so the first string read is the key and the
            // second the value, matching writeToParcel.
            map.put(in.readString(), in.readString());
        }
    }

    /**
     * An absent or empty entry falls back to the "en" entry; for example "vi-VN" with an empty
     * Vietnamese name returns the English name, which may itself be "".
     */
    public String getNameByLanguageCode(String languageCode) {
        String name = map.get(languageCode);
        if (TextUtils.isEmpty(name)) {
            return map.get(LanguageCodes.LANG_CODE_ENGLISH);
        } else {
            return name;
        }
    }

    public static HomeTabLanguageInfo parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            HomeTabLanguageInfo object = new HomeTabLanguageInfo();
            // All four codes are stored, absent ones as "", so a map built from JSON never holds
            // null values.
            object.map.put(LanguageCodes.LANG_CODE_ENGLISH, jsonObject.optString(LanguageCodes.LANG_CODE_ENGLISH));
            object.map.put(LanguageCodes.LANG_CODE_HINDI, jsonObject.optString(LanguageCodes.LANG_CODE_HINDI));
            object.map.put(LanguageCodes.LANG_CODE_INDONESIAN, jsonObject.optString(LanguageCodes.LANG_CODE_INDONESIAN));
            object.map.put(LanguageCodes.LANG_CODE_VIETNAMESE, jsonObject.optString(LanguageCodes.LANG_CODE_VIETNAMESE));
            return object;
        }
        return null;
    }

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
