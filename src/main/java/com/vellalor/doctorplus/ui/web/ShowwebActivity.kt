package com.vellalor.doctorplus.ui.web

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.vellalor.doctorplus.R
import com.vellalor.doctorplus.base.BaseActivity

/**
 * Shows a web page in a WebView under a title bar: the page at the address its caller put under
 * [KEY_URL], or the HTML text put under [KEY_URL_DATA] (the agreement, the about text), with the
 * title put under [KEY_TITLE].
 */
class ShowwebActivity : BaseActivity<ShowwebViewModel>() {

    companion object {
        const val KEY_URL = "KEY_URL"
        const val KEY_URL_DATA = "KEY_URL_DATA"
        const val KEY_TITLE = "KEY_TITLE"
    }

    override fun getContentViewId(): Int = R.layout.activity_showweb

    override fun initView() {
        findViewById<ImageView>(R.id.back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(KEY_TITLE) ?: ""

        val webView = findViewById<WebView>(R.id.webview)
        webView.settings.javaScriptEnabled = true
        // Links open inside this page rather than in a browser.
        webView.webViewClient = WebViewClient()
        val data = intent.getStringExtra(KEY_URL_DATA)
        // The HTML text wins when both extras are given. With a null base URL, relative links in
        // it have nothing to resolve against.
        if (data != null) {
            webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null)
        } else {
            // With neither extra, an empty address is loaded.
            webView.loadUrl(intent.getStringExtra(KEY_URL) ?: "")
        }
    }

    override fun subscribeUi(viewModel: ShowwebViewModel) {
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> onBackPressed()
        }
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.webview)
        // Back steps through the page's own history first and leaves the screen only from its
        // first page. The title bar's back arrow does the same.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
