/*
 * Shows the service terms as a bundled HTML asset in a full-size WebView with 8-pixel side
 * margins, and returns it as the fragment's whole view.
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

public class TermsFragment extends Fragment {

    private WebView m_webView = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        params.setMargins(8,0,8,0);
        // Keeps an existing WebView across view recreation; the new WebView in the argument is
        // still constructed each time.
        m_webView = Opt.of(m_webView).getOr(new WebView(getActivity()));
        m_webView.setLayoutParams(params);

        String serviceTerm = getResources().getString(R.string.service_term_url);
        // the bundled terms page is shown instead of the resource address
        m_webView.loadUrl("file:///android_asset/services_term_s_ch.html");
        return m_webView;
    }
}
