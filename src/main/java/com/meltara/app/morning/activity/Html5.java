/*
 * Shows the page named by the launching intent's "url" extra in a pull-to-refresh WebView with
 * JavaScript enabled. init builds the views and starts the load. initView attaches the clients
 * that keep link clicks inside this view, copy page titles into the title bar and drive the
 * progress bar. setListener ties the pull gesture to a reload, and the left button walks back
 * through history before it closes the screen.
 */
package com.meltara.app.morning.activity;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.meltara.app.morning.R;
import com.meltara.app.morning.http.HttpUtil;
import com.meltara.app.morning.util.L;
import com.meltara.app.morning.util.MyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Html5 extends BaseActivity implements PullToRefreshBase.OnRefreshListener<WebView>{
	private PullToRefreshWebView pullToRefreshWebView;
	private ProgressBar progressBar;
	protected WebView webView ;
	public Html5() {
		super(R.layout.activity_html5);
	}

	@Override
	protected void init() {
		pullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.html5_webview);
		pullToRefreshWebView.setHeadLoadingImage(MyUtil.getAssetsBitmap(this, R.string.listview_header1),MyUtil.getAssetsBitmap(this, R.string.listview_header2));
		progressBar = (ProgressBar) findViewById(R.id.progress);

		// webView is kept in a field because initView, onRefresh and both click handlers all use
		// it.
		webView = pullToRefreshWebView.getRefreshableView();
		webView.getSettings().setJavaScriptEnabled(true);
		L.i("Html5的URL",getIntent().getStringExtra("url"));
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void initView() {
		mTitleBar.setRightText("关闭");
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling rejects the page on any certificate error, so such a page does not
				// load.
				handler.cancel();
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The title bar follows each page's own title, replacing the title the screen had
				// before.
				mTitleBar.setTitleText(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is set GONE and any pull-to-refresh in progress is ended. A hidden
				// bar is switched back to VISIBLE, so it shows again for later loads.
				if(newProgress == 100){
                    progressBar.setVisibility(View.GONE);
                    pullToRefreshWebView.onRefreshComplete();
                } else {
                    if(View.VISIBLE != progressBar.getVisibility()){
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
	            super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	protected void setEvent() {
	}

	@Override
	protected void setListener() {
		pullToRefreshWebView.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		// The refresh header is closed later, when onProgressChanged reaches 100 and calls
		// onRefreshComplete.
		webView.reload();
	}
	
	@Override
	public void leftClick(View v) {
		// Back steps through this WebView's history first, and only closes the screen when no
		// earlier page is left.
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			finish();
		}
	}

	@Override
	public void rightClick(View v) {
		// The right button, labelled in initView, closes the screen at once whatever the history
		// holds.
		finish();
	}

	@Override
	protected void addHttpParams(HttpUtil httpUtil, int posTag) {
	}

	@Override
	protected void httpOperation(JSONObject response, int key, int posTag)
			throws JSONException {
	}

	@Override
	protected void httpErrOperation(int key, int posTag) {
	}
}
