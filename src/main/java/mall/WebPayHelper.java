/*
 * Routes the pay page's navigation inside a WebView through static state shared by one bound
 * activity, view and listener. bindWebView installs a client whose page-start and page-finish
 * events reach the listener, and whose URL checks go to overrideUrl. There, an ordinary http(s)
 * page loads normally, an http(s) pay-return path becomes a PayResult on the message bus, and any
 * other scheme is opened by an app that resolves it or reported on the processor channel.
 * bindActivity must run before external links can open, and release drops all three references
 * once the page is gone.
 */
package mall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zh.pocket.base.bus.YaMessageBus;

/**
 * Drives the pay page in the detail page's WebView. The pay-return redirect is posted as a
 * PayResult; a link to a pay app is handed to that app, or reported as failed (1) when none
 * resolves it. One detail page at a time, so the state is static.
 */
public class WebPayHelper {

    public interface WebPayListener {
        void onLoadStarted();

        void onLoadFinished();
    }

    /**
     * Used only to resolve and start external intents; while it is null, every non-web link goes
     * to the failure post.
     */
    private static Activity activity;
    private static WebView webView;
    private static WebPayListener listener;

    public static void initSettings(WebView view) {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    public static void bindActivity(Activity a, WebView view) {
        activity = a;
        webView = view;
    }

    public static void bindWebView(WebView view) {
        webView = view;
        // Replaces any client already set on the view. Both shouldOverrideUrlLoading overloads are
        // covered, so the string form and the request form route the same way.
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (listener != null) {
                    listener.onLoadStarted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                notifyLoadFinished();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return overrideUrl(request.getUrl().toString());
            }
        });
    }

    public static void setListener(WebPayListener l) {
        listener = l;
    }

    public static void release() {
        activity = null;
        webView = null;
        listener = null;
    }

    private static void notifyLoadFinished() {
        if (listener != null) {
            listener.onLoadFinished();
        }
    }

    /**
     * true when the URL was handled here (pay return or pay-app link); false lets the view load it.
     */
    private static boolean overrideUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            // Only the path suffix is checked, so host and query string do not matter: a path of
            // /h5/mall/pay_return matches, while /mall/pay_return/ with a trailing slash is loaded
            // as a normal page.
            if (path == null || !path.endsWith("mall/pay_return")) {
                return false;
            }
            // getQueryParameter returns null for an absent key, so missing parameters arrive as
            // null fields and do not stop the post.
            PayResult payResult = new PayResult(uri.getQueryParameter("order_id"),
                    uri.getQueryParameter("goods_id"), uri.getQueryParameter("face_values_id"));
            YaMessageBus.with(PayResultConstants.PAY_RESULT_REDIRECT).post(payResult);
            // Returning true cancels this load, so the listener is told here that loading has
            // ended rather than waiting for onPageFinished.
            notifyLoadFinished();
            return true;
        }
        // Every non-http(s) scheme is offered to the system as a view intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (activity != null && intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            // The value 1 is posted as the failure signal. Returning true afterwards still keeps
            // the view from trying to load the unknown scheme itself.
            YaMessageBus.with(PayResultConstants.PAY_RESULT_PROCESSOR).post(1);
        }
        notifyLoadFinished();
        return true;
    }
}
