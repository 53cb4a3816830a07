/*
 * A single shared fragment that shows the server's content page in a WebView. It reports page
 * start and end to Umeng analytics as the fragment resumes and pauses.
 */
package com.brarinor.modules.spec.content;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarinor.baoql.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 资讯页：在WebView中显示服务器的资讯页面
 */
public class SpecContentFragment extends Fragment {

	/**
	 * Held in a static field, so getNewInstance returns the same fragment for as long as the
	 * process lives.
	 */
	private static SpecContentFragment specContentFragment;

	/** 资讯页面地址 **/
	private static final String CONTENT_URL = "http://api.example/app/content";

	private WebView contentWebView;

	/**
	 * 由于是单例模式，因此，使用此方法获取
	 */
	public static SpecContentFragment getNewInstance() {
		if (specContentFragment == null) {
			specContentFragment = new SpecContentFragment();
		}
		return specContentFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_spec_content, container, false);
		contentWebView = (WebView) rootView.findViewById(R.id.id_spec_setting_content_webview);
		// 页面内的链接仍在本WebView中打开
		contentWebView.setWebViewClient(new WebViewClient());
		// The page loads again every time the view is created, for example when the fragment's
		// view is destroyed and rebuilt.
		contentWebView.loadUrl(CONTENT_URL);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each onPageStart here pairs with the onPageEnd in onPause, so every visible stretch
		// counts as one page view.
		MobclickAgent.onPageStart("SpecContentFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SpecContentFragment");
	}
}
