/*
 * Hosts a web page inside a fragment. newInstance puts the title and URL into the arguments
 * Bundle, onCreate reads them back, and the first onCreateView applies them to the layout. The
 * inflated view is kept in a field, so later onCreateView calls reuse the same WebView and its
 * loaded page instead of loading it again. Both web clients drive one progress bar: the
 * WebViewClient shows and hides it around each load, and the WebChromeClient feeds it percentages.
 * onResume and onPause report the page's start and end to two analytics sinks.
 */
package org.teldanix.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import org.teldanix.ui.activity.LeftAndRightActivity;
import org.teldanix.jalnorio.log.JalnorioLog;

public class WebFragment extends Fragment {
    private String title;
    private String home;
    /**
     * Assigned in the first onCreateView and used by both web client callbacks.
     */
    ProgressBar bar;
    private WebView webView;

    /**
     * Null until the first onCreateView, then cached for the fragment's lifetime.
     */
    private View view;
    private static final String TAG = "WebFragment";

    /**
     * Stores title and url under the keys that onCreate reads. onCreate expects arguments to be
     * present, so the fragment should be created through this method.
     */
    public static WebFragment newInstance(String title, String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys must match the ones written in newInstance, or the fields stay null.
        title = getArguments().getString("title");
        home = getArguments().getString("url");
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and configures the view. Later calls fall through to the
        // else branch and return the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_web, container, false);
            ((TextView) view.findViewById(R.id.title)).setText(title);
            ((ImageButton) view.findViewById(R.id.btn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((LeftAndRightActivity) getActivity()).clickMenu();
                }
            });
            bar = (ProgressBar) view.findViewById(R.id.bar);

            webView = (WebView) view.findViewById(R.id.wb);
            // Turns on zoom controls, a wide viewport with overview mode so pages fit the screen
            // width, JavaScript, and script-opened windows.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSaveFormData(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    bar.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Resets to zero so a new load does not start from the previous page's last
                    // value.
                    bar.setProgress(0);
                    bar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Hides the bar when a load fails.
                    bar.setVisibility(View.GONE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets this WebView load every link itself, so navigation
                    // stays inside the fragment.
                    return false;
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // newProgress runs from 0 to 100.
                    bar.setProgress(newProgress);

                }
            });
                // A null url leaves the WebView blank.
                if (home != null)
                    webView.loadUrl(home);


        } else {
            // The cached view may still be attached to the container from an earlier creation. A
            // view can have only one parent, so that old parent's children are all removed before
            // the view is returned.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        }
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one used in onResume so that start and end pair up.
        MobclickAgent.onPageEnd("WebFragment");
        JalnorioLog.EndAnalyze(getActivity(), "WebFragment");
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WebFragment");
        JalnorioLog.LoadAnalyze(getActivity(), "WebFragment");
    }
}
