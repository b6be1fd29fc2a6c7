// Stand-in for the device's web renderer: Robolectric's WebView draws nothing and never tells its
// WebViewClient that a page loaded. This shadow finishes every page load (not javascript: calls)
// on the main looper, as a renderer would once the page is drawn. Named in robolectric.properties.
package host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class RendererWebView extends ShadowWebView {

    @RealObject
    private WebView webView;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (!url.startsWith("javascript:")) finishLoad(url);
    }

    @Implementation
    @Override
    protected void loadData(String data, String mimeType, String encoding) {
        super.loadData(data, mimeType, encoding);
        finishLoad("about:blank");
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        finishLoad(baseUrl);
    }

    private void finishLoad(final String url) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                WebViewClient client = getWebViewClient();
                if (client != null) {
                    // Both callbacks fire together in one task, with nothing fetched, unlike a
                    // real WebView.
                    client.onPageStarted(webView, url, null);
                    client.onPageFinished(webView, url);
                }
            }
        });
    }
}
