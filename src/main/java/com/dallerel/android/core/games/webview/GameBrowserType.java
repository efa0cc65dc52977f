/*
 * Codes that pick where gotoBrowser opens a link: in-app page, web dialog or external browser.
 */
package com.dallerel.android.core.games.webview;

public interface GameBrowserType {
    int BROWSER_APP = 1;
    int BROWSER_WEB_DIALOG = 2;
    int BROWSER_SYSTEM = 3;
}
