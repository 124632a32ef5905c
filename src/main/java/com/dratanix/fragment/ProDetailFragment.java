/*
 * Keeps the last URL in url, so a WebView created later, or recreated for a new view, loads it
 * again.
 */
package com.dratanix.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A goods detail tab showing a web page. load may come before the view exists; the URL is then
 * loaded when it is built.
 */
public class ProDetailFragment extends Fragment {
	private WebView webView;
	private String url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		if (url != null)
			webView.loadUrl(url);
		return webView;
	}

	public void load(String url) {
		this.url = url;
		// Before onCreateView runs, only the URL is stored, and onCreateView then loads it.
		if (webView != null)
			webView.loadUrl(url);
	}
}
