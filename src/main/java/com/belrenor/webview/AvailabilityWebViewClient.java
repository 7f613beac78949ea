package com.belrenor.webview;

import android.webkit.WebViewClient;

/**
 * The client set on the throwaway WebView that checks whether WebView can be created.
 */
public class AvailabilityWebViewClient extends WebViewClient {
}
