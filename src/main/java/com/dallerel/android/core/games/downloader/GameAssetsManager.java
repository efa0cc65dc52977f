package com.dallerel.android.core.games.downloader;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.dallerel.android.core.games.webview.HttpCodes;
import com.xl.basic.coreutils.io.FileUtil;
import com.xl.basic.coreutils.log.XLLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameAssetsManager {
    static final String TAG = "GameDownloader";

    /**
     * Archives keyed by their target path string, which addGameArchive always stores with a
     * trailing "/"; adding the same path again replaces the archive.
     */
    private ConcurrentHashMap<Object, GameAssets> mGameAssets = new ConcurrentHashMap<>();

    /**
     * Maps a root key to a file URI string ending in "/"; transformAssetUri only ever looks up
     * GameEmbedInfo.ASSET_URI_PLATFORM, so other keys are never read by the code shown.
     */
    private ConcurrentHashMap<String, String> mPathMap = new ConcurrentHashMap<>();

    /**
     * Registration order of the prefixes, with no duplicates. findAssets stops at the first prefix
     * that matches, so with "/data/g/" registered before "/data/g/a/", a request for
     * "/data/g/a/x.js" is served from the first archive as "a/x.js".
     */
    private List<String> mPaths = new ArrayList<>();

    public static GameAssetsManager getInstance() {
        return InstanceHolder.sInstance;
    }

    public void addGameArchive(File archiveFile, File targetPath) {
        addGameArchive(archiveFile, targetPath.getAbsoluteFile().getPath());
    }

    public void addGameArchive(File archiveFile, String targetPath) {
        if (TextUtils.isEmpty(targetPath) || archiveFile == null) {
            return;
        }
        GameAssets gameAssets = GameAssets.loadFromFile(archiveFile);
        // The trailing slash makes the prefix match stop at a directory boundary: "/data/g/" does
        // not match "/data/g2/x.js", but "/data/g" would.
        if (!targetPath.endsWith("/")) {
            targetPath += "/";
        }
        XLLog.d(TAG, "GameAssetsManager - " + "AddGameArchive: " + targetPath + " @" +
                archiveFile.getName());
        mGameAssets.put(targetPath, gameAssets);
        if (!mPaths.contains(targetPath)) {
            mPaths.add(targetPath);
        }
    }

    public void addEmbedPathMap(File targetPath, String rootDir) {
        XLLog.d(TAG, "GameAssetsManager - " + "addEmbedPathMap: " + rootDir + " @" +
                targetPath.getPath());
        String target = Uri.fromFile(targetPath).toString();
        if (!target.endsWith("/")) {
            target += "/";
        }
        mPathMap.put(rootDir, target);
    }

    public Uri transformAssetUri(final Uri uri) {
        String uriStr = uri.toString();
        if (uriStr.startsWith(GameEmbedInfo.ASSET_URI_PLATFORM)) {
            String target = mPathMap.get(GameEmbedInfo.ASSET_URI_PLATFORM);
            if (!TextUtils.isEmpty(target)) {
                uriStr = target + uriStr.substring(GameEmbedInfo.ASSET_URI_PLATFORM.length());
                return Uri.parse(uriStr);
            }
        }
        return uri;
    }

    public WebResourceResponse shouldInterceptRequest(final WebResourceRequest request) {
        return shouldInterceptRequest(request.getUrl());
    }

    public WebResourceResponse shouldInterceptRequest(final Uri uri) {
        AssetsFindResult result = findAssets(uri);
        // Returning null at the end tells the WebView to load the URL normally, which also happens
        // for non-file URLs, unmatched paths and open failures.
        if (result != null && result.assets != null && !TextUtils.isEmpty(result.path)) {
            try {
                InputStream stream = result.assets.open(result.path);
                if (stream != null) {
                    String mimeType = HttpCodes.getMimeTypeForFileExt(
                            FileUtil.getFileExt(result.path, false));
                    if (TextUtils.isEmpty(mimeType)) {
                        mimeType = "application/octet-stream";
                    }
                    // Media resources are not intercepted; the stream opened above is
                    // closed in this case.
                    if (!HttpCodes.isMimeTypeMediaResource(mimeType)) {
                        XLLog.d(TAG, "GameAssetsManager - InterceptRequest: " + mimeType +
                                " " + result.path);
                        WebResourceResponse response;
                        // The constructor that takes a status code and headers exists from API 21.
                        // The CORS header lets pages of any origin read the asset. Older versions
                        // get the plain constructor without headers.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            Map<String, String> headers = new HashMap<>();
                            headers.put("Access-Control-Allow-Origin", "*");
                            response = new WebResourceResponse(mimeType, encodingOfMimeType(mimeType), 200, "OK", headers, stream);
                        } else {
                            response = new WebResourceResponse(mimeType, encodingOfMimeType(mimeType), stream);
                        }
                        return response;
                    }
                    stream.close();
                }
            } catch (IOException e) {
                // An IOException from opening the entry is only logged, and the request falls
                // through to a null response.
                e.printStackTrace();
            }
        }
        return null;
    }

    // mimeType: text/html, application/json, application/octet-stream image/x-icon
    private String encodingOfMimeType(String mimeType) {
        // Text, JSON and JavaScript types get "utf-8". The image/video check runs second, so it
        // overrides the first check if both match. Everything else, including
        // "application/octet-stream", gets null.
        String encoding = null;
        if (mimeType == null) {
            return encoding;
        }
        if (mimeType.contains("text/") || mimeType.contains("/json") || mimeType.contains("javascript")) {
            encoding = "utf-8";
        }
        if (mimeType.contains("image/") || mimeType.contains("video/")) {
            encoding = null;
        }
        return encoding;
    }

    private AssetsFindResult findAssets(Uri uri) {
        String uriStr = uri.toString();
        if (uriStr.startsWith("file://")) {
            XLLog.d(TAG, "GameAssets url = " + uriStr);
            String path = uri.getPath();
            if (path == null) {
                return null;
            }
            for (String gamePath: mPaths) {
                if (path.startsWith(gamePath)) {
                    GameAssets gameAssets = mGameAssets.get(gamePath);
                    if (gameAssets != null) {
                        // Relative entry name inside the archive, e.g. path "/data/g/js/main.js"
                        // under prefix "/data/g/" gives "js/main.js".
                        String result = path.substring(gamePath.length());

                        AssetsFindResult assetsFindResult = new AssetsFindResult();
                        assetsFindResult.assets = gameAssets;
                        assetsFindResult.path = result;

                        XLLog.d(TAG, "GameAssets == " + result + " url = " + uriStr);

                        return assetsFindResult;
                    }
                }
            }
        }
        return null;
    }

    static class AssetsFindResult {
        GameAssets assets;
        String path;
    }

    /**
     * The singleton is created when getInstance first touches this holder class, and the JVM
     * initializes classes only once, even across threads.
     */
    static class InstanceHolder {
        static final GameAssetsManager sInstance = new GameAssetsManager();
    }
}
