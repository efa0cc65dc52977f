package com.dallerel.library.webview;

import android.webkit.WebChromeClient;

import wendu.dsbridge.DWebView;

/*
用于覆写文件上传逻辑

实现接口 FileChooser 即可
 */
public abstract class OneChromeClient extends WebChromeClient
        implements DWebView.FileChooser {

}
