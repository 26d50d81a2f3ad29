/*
 * Shows the privacy policy page in a full-size WebView with 8-pixel side margins, and returns that
 * WebView as the fragment's whole view.
 */
package com.landario.jimmy.view.privacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.landario.jimmy.R;
import com.library.android_common.component.common.Opt;

import tw.valsavo.lib.log.OrangeLogger;

public class PrivacyFragment extends Fragment {

    private WebView m_webView = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        OrangeLogger.debugLifecycle(this, "onCreateView");

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        params.setMargins(8,0,8,0);
        // Reuses a WebView kept from an earlier onCreateView; because Java evaluates the argument
        // first, a new WebView is constructed even when the old one is kept.
        m_webView = Opt.of(m_webView).getOr(new WebView(getActivity()));
        m_webView.setLayoutParams(params);

        String privacyPolicyUrl = getResources().getString(R.string.privacy_policy_url);
        // the resource value is overridden by a fixed address
        privacyPolicyUrl = "https://www.vendor.example/app_privacy.html";
        OrangeLogger.debugUI("privacyPolicyUrl : " + privacyPolicyUrl);
        // Loads the address fixed on the line above, not the resource value read earlier.
        m_webView.loadUrl(privacyPolicyUrl);
        return m_webView;
    }

}
