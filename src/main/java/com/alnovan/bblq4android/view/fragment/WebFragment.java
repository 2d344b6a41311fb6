/*
 * Shows a web page in a WebView below a toolbar, taking its url and title from chained setters
 * that either apply at once or are kept for init. init finds the views, enables JavaScript, keeps
 * every link inside the WebView, exposes an Operator to page scripts as "control" and sends file
 * inputs to a system content picker. The picker's choice returns through onActivityResult. The
 * back key walks the WebView history before posting PAGE_POP on the EventBus, the event the
 * toolbar arrow also posts, both only inside a ContainerActivity.
 */
package com.alnovan.bblq4android.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnovan.bblq4android.R;
import com.alnovan.bblq4android.model.data.EventOrder;
import com.alnovan.bblq4android.view.activity.ContainerActivity;
import com.quadavex.mytools.utils.MyFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 展示网页 fragment
 */
public class WebFragment extends MyFragment {
    private WebView wvContent;
    private TextView tvTitle;
    private ProgressBar pbMain;
    /**
     * Kept so that setters called before init still count: init shows this title and loads this
     * url.
     */
    private String url;
    private String title;

    Toolbar mToolbar;
    private TextView leftToolbarBtn;

    @Override
    public void onResume() {
        super.onResume();
        // Repeated on each resume so this toolbar becomes the support action bar again after
        // another fragment, such as ZhiMaFragment, has installed its own.
        initToolbar();
    }

    void initToolbar() {
        mToolbar.setTitle("");
        ((AppCompatActivity) getmActivity()).setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.icon_arrow_left_0_bblq);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getmActivity() instanceof ContainerActivity) {
                    EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
                }
            }
        });
        getmActivity().invalidateOptionsMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // wvContent is only set in init, so a fragment destroyed before init skips the teardown.
        if (wvContent != null) {
            wvContent.removeAllViews();
            wvContent.destroy();
        }
    }

    /**
     * 供WebView调用，进行H5与Android界面之间的交互
     */
    class Operator {
        @JavascriptInterface
        public void relogin(String backurl) {

        }
    }

    /**
     * Pending picker callback, set by onShowFileChooser and cleared in onActivityResult after one
     * delivery.
     */
    private ValueCallback<Uri> mUploadMessage;
    private final static int FILECHOOSER_RESULTCODE = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult( requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (mUploadMessage == null) return;
            Uri result = null;
            // A cancelled pick or a missing intent delivers null, telling the WebView no file was
            // chosen.
            if (intent != null && Activity.RESULT_OK == resultCode) {
                result = intent.getData();
            }
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_web;
    }

    @Override
    @JavascriptInterface
    protected void init(View parent) {
        super.init(parent);
        //设置toolbar
        mToolbar = (Toolbar) parent.findViewById(R.id.toolbar_fragment_web);
        //设置webview
        wvContent = (WebView) parent.findViewById(R.id.wv_content_fragment_web);
        pbMain = (ProgressBar) parent.findViewById(R.id.pb_progress_fragment_web);
        WebSettings webSettings = wvContent.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Each link loads in this same WebView; returning true marks the load as handled, so no
        // browser opens.
        wvContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wvContent.addJavascriptInterface(new Operator(), "control");
        wvContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            // A file input on the page opens a picker; onActivityResult hands the pick back.
            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Adapts the array callback to the single-Uri field: a picked Uri u arrives as new
                // Uri[]{u}, and null stays null.
                mUploadMessage = new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri value) {
                        filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
                    }
                };
                // Accepts any openable content of any MIME type; fileChooserParams is not read.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), FILECHOOSER_RESULTCODE);
                return true;
            }
        });
        //加载外链
        tvTitle = (TextView) parent.findViewById(R.id.tv_title_fragment_web);
        tvTitle.setText(title);
        wvContent.loadUrl(url);
    }

    public WebFragment setUrl(String url) {
        this.url = url;
        // While isInitial() is false only the field changes and init loads it later; after that
        // the new url loads at once.
        if (isInitial()) {
            wvContent.loadUrl(url);
        }
        return this;
    }

    public WebFragment setTitle(String title) {
        this.title = title;
        if (isInitial()) {
            tvTitle.setText(title);
        }
        return this;
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back steps through page history first and pops the page only when no history is
                // left.
                if (wvContent.canGoBack()) {
                    wvContent.goBack();
                } else {
                    if (getmActivity() instanceof ContainerActivity) {
                        EventBus.getDefault().post(new EventOrder("PAGE_POP", null));
                    }
                }
                break;
            default:
                break;
        }
    }
}
