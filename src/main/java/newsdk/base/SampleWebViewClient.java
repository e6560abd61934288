package newsdk.base;

import android.webkit.WebViewClient;

/**
 * The SDK's base WebViewClient; pages override what they need.
 */
public class SampleWebViewClient extends WebViewClient {
}
