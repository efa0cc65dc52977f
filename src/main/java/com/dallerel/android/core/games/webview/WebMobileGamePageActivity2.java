package com.dallerel.android.core.games.webview;

/**
 * The portrait form of the game page; WebMobileGamePageActivity opens it for links that are not
 * landscape, and the page takes its orientation from the link.
 */
public class WebMobileGamePageActivity2 extends WebMobileGamePageActivity {
}
