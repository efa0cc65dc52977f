/*
 * Static helpers over the system ClipboardManager that read the first clip item or every item as
 * strings, clear the clipboard, and write a labelled plain-text clip. Nothing is cached between
 * calls; each method fetches the service again from the given Context.
 */
package com.xl.basic.coreutils.android;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.xl.basic.coreutils.concurrent.XLThreadPool;

import java.util.ArrayList;
import java.util.List;

public class ClipboardUtil {

    public static String getClipboardText(Context context) {
        ClipboardManager clip = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = null;
        // An IllegalArgumentException from the system leaves data null, so the method returns null
        // instead of throwing.
        try {
            data = clip.getPrimaryClip();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Only item 0 is read and trimmed; null comes back when there is no clip, no item, or item
        // 0 carries no text, as with a URI-only item.
        if (null != data && data.getItemCount() > 0 ) {
            ClipData.Item item0 = data.getItemAt(0);
            if (null != item0.getText()) {
                return item0.getText().toString().trim();
            }
        } else {
            return null;
        }
        return null;
    }

    public static void clearClipboard(Context context) {
        ClipboardManager clip = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        //noinspection deprecation
        clip.setText(null);
    }

    public static List<String> getClipboardTextArray(Context context) {
        List<String> list = new ArrayList<>();
        try {
            ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = clip.getPrimaryClip();
            // Text wins over URI for each item, and null or empty values are skipped, so items
            // "a", "", and a URI x give [a, x]. Any exception keeps what was collected so far.
            if (null != data && data.getItemCount() > 0) {
                for (int i = 0; i < data.getItemCount(); ++i) {
                    ClipData.Item item0 = data.getItemAt(i);
                    String value = null;
                    if (null != item0.getText()) {
                        value = item0.getText().toString();
                    } else if (null != item0.getUri()) {
                        value = item0.getUri().toString();
                    }
                    if (!TextUtils.isEmpty(value)) {
                        list.add(value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The arguments reach copyToClipboardImpl in a different order: msg becomes the clip text and
     * label the clip label.
     */
    public static void copyToClipboard(final Context context, final String msg, final String label) {
        XLThreadPool.executeOnUiThread(new Runnable() {
            @Override
            public void run() {
                copyToClipboardImpl(context, label, msg);
            }
        });
    }

    private static void copyToClipboardImpl(Context context, String label, String string) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboardManager != null) {
            // A null label is replaced by an empty string; a missing clipboard service makes the
            // copy a silent no-op.
            ClipData clipData = ClipData.newPlainText(label==null ? "" : label, string);
            clipboardManager.setPrimaryClip(clipData);
        }
    }

}
