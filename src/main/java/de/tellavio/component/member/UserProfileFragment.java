/*
 * Shows a profile page in a WebView. The fragment asks the API for its ProfileComponent, posts the
 * result on the application event bus, and loads the component's dynamic page URL when that event
 * arrives. The WebView is configured with the shared defaults and no context cookies.
 */
package de.tellavio.component.member;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import de.tellavio.api.ProfileComponent;
import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.WebViewCofigurer;
import de.lorvenix.gba.component.WebViewContainer;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileFragment extends GbaFragment implements WebViewContainer {
    private ProfileComponent profileComponent;
    private WebView webView;

    /**
     * Runs after onViewCreated, so webView is already set when the posted ProfileComponent reaches
     * onEventMainThread. Progress is hidden on every outcome. An unsuccessful response or a
     * failure posts nothing, and the page stays empty.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        application.showGlobalProgress(true);
        Call<ProfileComponent> call = Tellavio.getTellavioAPI().loadProfileComponent(componentRef);
        call.enqueue(new Callback<ProfileComponent>() {
            @Override
            public void onResponse(Call<ProfileComponent> call, Response<ProfileComponent> response) {
                application.showGlobalProgress(false);
                if (response.isSuccessful()) {
                    profileComponent = response.body();
                    application.getEventBus().post(profileComponent);
                }
            }

            @Override
            public void onFailure(Call<ProfileComponent> call, Throwable t) {
                application.showGlobalProgress(false);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_fragment, container, false);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.webView = view.findViewById(R.id.profile_webview);
        WebViewCofigurer.configureWebViewWithDefaults(getActivity(), this);
    }

    /**
     * Receives the component posted in onResponse and loads its dynamic page URL.
     */
    public void onEventMainThread(ProfileComponent result) {
        webView.loadUrl(result.getDynamicPageUrl());
    }

    @Override
    public WebView getWebView() {
        return this.webView;
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {

    }

    /**
     * Returning null makes the configurer add no context cookies.
     */
    @Override
    public List<String> getContextCookies() {
        return null;
    }
}
