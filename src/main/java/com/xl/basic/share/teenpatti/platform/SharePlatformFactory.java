/*
 * Turns a package name into a SharePlatformItem that carries the ShareCore for that target. Each
 * recognised name maps to a creator that passes the name, an install-check flag and a new core to
 * createPlatformItem. createPlatformItem returns null when the check is on and the package is not
 * installed. Null, empty or unknown names also give null, so callers must check the result.
 */
package com.xl.basic.share.teenpatti.platform;

import android.text.TextUtils;

import com.xl.basic.coreutils.android.ApkHelper;
import com.xl.basic.coreutils.application.XLApplicationBase;
import com.xl.basic.share.teenpatti.core.CommonPlatformShareCore;
import com.xl.basic.share.teenpatti.core.FaceBookShareCore;
import com.xl.basic.share.teenpatti.core.ShareCore;
import com.xl.basic.share.teenpatti.core.SystemShareCore;
import com.xl.basic.share.teenpatti.core.WhatsAppShareCore;

public class SharePlatformFactory {

    public static SharePlatformItem generateSharePlatformBy(String packageName) {
        SharePlatformItem instance = null;
        if (TextUtils.isEmpty(packageName)) {
            return instance;
        }
        switch (packageName) {
            case "com.whatsapp":
                instance = createWhatsAppItem();
                break;
            case "com.facebook.katana":
                // Passes false, so this package gets an item even when it is not installed. For
                // example, "com.facebook.katana" always yields an item, while "com.facebook.lite"
                // yields null if it is absent.
                instance = createFacebookItem(false);
                break;
            case "com.facebook.lite":
                instance = createFacebookLiteItem();
                break;
            case "com.facebook.orca":
                instance = createMessengerItem();
                break;
            case "com.facebook.mlite":
                instance = createMessengerLiteItem();
                break;
            // "more" is not a real package. It gets the system share core and no install check.
            case "more":
                instance = createMoreItem();
                break;
            default:
                instance = null;
                break;
        }
        return instance;
    }


    private static SharePlatformItem createWhatsAppItem() {
        return createPlatformItem(true, "com.whatsapp", new WhatsAppShareCore());
    }

    private static SharePlatformItem createFacebookItem(boolean needCheckInstall) {
        return createPlatformItem(needCheckInstall, "com.facebook.katana", new FaceBookShareCore());
    }

    private static SharePlatformItem createFacebookLiteItem() {
        return createPlatformItem(true, "com.facebook.lite", new CommonPlatformShareCore("com.facebook.lite"));
    }

    private static SharePlatformItem createMessengerItem() {
        return createPlatformItem(true, "com.facebook.orca", new CommonPlatformShareCore("com.facebook.orca"));
    }

    private static SharePlatformItem createMessengerLiteItem() {
        return createPlatformItem(true, "com.facebook.mlite", new CommonPlatformShareCore("com.facebook.mlite"));
    }

    private static SharePlatformItem createMoreItem() {
        return createPlatformItem(false, "more", new SystemShareCore());
    }

    /**
     * The caller builds the core before this check, so the core is discarded when the package is
     * missing. Items get only the package name and core, so the title stays null and the icon id
     * stays 0.
     */
    private static SharePlatformItem createPlatformItem(boolean needCheckIsInstall, String packageName, ShareCore shareCore) {
        SharePlatformItem instance = null;
        if (needCheckIsInstall && !ApkHelper.isApkPackageInstalled(XLApplicationBase.getInstance().getConfigurationContext(), packageName)) {
            return instance;
        } else {
            instance = new SharePlatformItem(packageName);
            instance.setShareCore(shareCore);
        }
        return instance;
    }

}
