/*
 * Reads two JSON files bundled in the app assets when the object is constructed: a version file
 * keyed by archive label and an archive manifest. It answers lookups with a default that the
 * caller supplies. A missing, empty or malformed file leaves its field null, and every lookup on
 * that file then returns the default. The constants give the platform asset location in three
 * forms: file URI, asset-relative path and android_asset path.
 */
package com.dallerel.android.core.games.downloader;

import android.text.TextUtils;

import com.xl.basic.coreutils.io.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEmbedInfo {
    public static final String ARCHIVE_PLATFORM = "tpboss.platform.gamehall";

    public static final String ASSET_URI_PLATFORM = "file:///android_asset/games/platform/";
    public static final String ASSET_PATH_PLATFORM = "games/platform";
    public static final String ANDROID_ASSET_PATH_PLATFORM = "/android_asset/games/platform";
    /**
     * Entry page of the game hall, reached through the platform asset URI with a scene query
     * parameter.
     */
    public static final String ASSET_URI_GAME_HALL = ASSET_URI_PLATFORM + "web-mobile/index.html?rt=GameHallScene";

    static final String PATH_ARCHIVE_VERSION = ASSET_PATH_PLATFORM + "/ArchiveVersion.json";
    static final String PATH_ARCHIVE_MANIFEST = ASSET_PATH_PLATFORM + "/ArchiveManifest.json";

    private JSONObject mVersionInfo;
    private JSONObject mManifestInfo;

    public GameEmbedInfo() {
        load();
    }

    public static GameEmbedInfo getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * Each field is only assigned when its file parses, so calling load again after a failed read
     * keeps the previously parsed object.
     */
    public void load() {
        String data = FileUtil.readFileFromAssets(PATH_ARCHIVE_VERSION);
        if (!TextUtils.isEmpty(data)) {
            try {
                mVersionInfo = new JSONObject(data);
            } catch (JSONException e) {}
        }
        data = FileUtil.readFileFromAssets(PATH_ARCHIVE_MANIFEST);
        if (!TextUtils.isEmpty(data)) {
            try {
                mManifestInfo = new JSONObject(data);
            } catch (JSONException e) {}
        }
    }

    /**
     * Example: a version file {"X":{"version":3}} gives 3 for label "X". A label that is missing
     * or not mapped to an object gives defaultValue, as does a missing or non-numeric "version".
     */
    public int optArchiveVersion(String archieLable, int defaultValue) {
        if (mVersionInfo != null) {
            JSONObject object = mVersionInfo.optJSONObject(archieLable);
            if (object != null) {
                return object.optInt("version", defaultValue);
            }
        }
        return defaultValue;
    }

    /**
     * Reads the top-level "archiveTimestamp" field of the manifest, falling back to defaultValue
     * when the manifest was not loaded or the field is absent.
     */
    public long optArchiveTimestamp(long defaultValue) {
        if (mManifestInfo != null) {
            return mManifestInfo.optLong("archiveTimestamp", defaultValue);
        }
        return defaultValue;
    }

    static class InstanceHolder {
        static final GameEmbedInfo sInstance = new GameEmbedInfo();
    }
}
