/*
 * Configures a WebView for the app: it seeds session cookies for the configured server and an
 * optional trusted server, applies cache, zoom, JavaScript and storage settings, and installs
 * chrome and page clients. configureWebViewWithDefaults is the usual entry; it reads the active
 * network and calls configureWebView with zoom and wide viewport off. The page clients answer
 * requests for bundled jQuery files from the APK, hand special URLs to SpecialUrlHandler, and
 * route geolocation prompts through runtime permissions. Last, the shared
 * WebViewJavascriptInterface is bound under the name App, and the cache mode is fixed by whether
 * the passed network is connected.
 */
package de.lorvenix.gba;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import de.lorvenix.R;
import de.lorvenix.gba.component.ResourceUploadFragment;
import de.lorvenix.gba.component.WebViewContainer;
import de.lorvenix.gba.navigation.MainActivity3;
import de.lorvenix.gba.utils.SpecialUrlHandler;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.ProjectSpecification;

import io.paperdb.Paper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class WebViewCofigurer {

	// bundled asset files served from the APK instead of being fetched over the network
	static List<String> embeddedAssets = Arrays.asList("jquery.mobile-1.4.5.min.css","jquery.mobile-1.4.5.min.js","jquery.ui.touch-punch.min.js", "jquery-2.2.0.min.js");


	/**
	 * Returns the settings of the configured WebView so callers can adjust them further.
	 * getActiveNetworkInfo can yield null, which configureWebView treats as offline and answers
	 * with cache-only loading. The application context must be a GbaApplication or the cast fails.
	 */
	public static WebSettings configureWebViewWithDefaults(Activity activity, WebViewContainer webViewContainer) {
		ConnectivityManager cfmgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cfmgr.getActiveNetworkInfo();
		GbaApplication appContext = (GbaApplication) activity.getApplicationContext();

		configureWebView(activeNetwork, appContext, activity, webViewContainer, false, false);

		return webViewContainer.getWebView().getSettings();
	}

	/**
	 * Cookie seeding runs only when a ProjectSpecification is stored in the global Paper book; the
	 * settings and clients are applied either way. Each cookie is written as 'name=value;
	 * domain=<host>; path=/', with the host taken from the parsed server URL, while setCookie is
	 * keyed by the full URL string.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public static void configureWebView(final NetworkInfo activeNetwork, final GbaApplication appContext, final Activity activity, final WebViewContainer webViewContainer, boolean isZoomEnabled, boolean isWidescreenEnabled) {
		WebView webView = webViewContainer.getWebView();

		ProjectSpecification projectSpecification = Paper.book("global").read(ProjectSpecification.class.getSimpleName(), null);
		if (projectSpecification != null) {
			try {
				URL url = new URL(appContext.getServerUrl());

				String deviceId = appContext.getDeviceId_2();

				String appIdCookie = "appId" + "=" + projectSpecification.getName() +
						"; domain=" + url.getHost() +
						"; path=" + "/";

				String deviceIdCookie = "deviceId" + "=" + deviceId +
						"; domain=" + url.getHost() +
						"; path=" + "/";

				CookieSyncManager.createInstance(webView.getContext());
				CookieManager cookieManager = CookieManager.getInstance();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					cookieManager.setAcceptThirdPartyCookies(webView, true);
				}
				final String host = url.toString();
				cookieManager.setCookie(host, appIdCookie);
				cookieManager.setCookie(host, deviceIdCookie);

				DeviceInfo deviceConfig = Paper.book().read("deviceInfo");
				if (deviceConfig != null && deviceConfig.getConnectToken() != null) {
					String connectToken = "connectToken" + "=" + deviceConfig.getConnectToken() +
							"; domain=" + url.getHost() +
							"; path=" + "/";

					cookieManager.setCookie(host, connectToken);
				}


				// The trusted server gets its own deviceId and appId cookies scoped to its host,
				// plus webToken when one is stored. A malformed trusted-server URL throws into the
				// catch below, which skips the context cookies and the sync.
				if (appContext.getTrustedServer() != null) {
					URL trustedServer = new URL(appContext.getTrustedServer());

					deviceIdCookie = "deviceId" + "=" + deviceId +
							"; domain=" + trustedServer.getHost() +
							"; path=" + "/";

					cookieManager.setCookie(appContext.getTrustedServer(), deviceIdCookie);

					appIdCookie = "appId" + "=" + projectSpecification.getName() +
							"; domain=" + trustedServer.getHost() +
							"; path=" + "/";

					cookieManager.setCookie(appContext.getTrustedServer(), appIdCookie);

					if (deviceConfig != null && deviceConfig.getWebToken() != null) {
						String webToken = "webToken" + "=" + deviceConfig.getWebToken().getTokenValue() +
								"; domain=" + trustedServer.getHost() +
								"; path=" + "/";

						cookieManager.setCookie(appContext.getTrustedServer(), webToken);
					}
				}

				// Each context cookie is a ready name=value pair from the container, and only
				// domain and path are appended. A null list adds nothing.
				if (webViewContainer.getContextCookies() != null) {
					for (String c : webViewContainer.getContextCookies()) {
						String customCookie = c +
								"; domain=" + url.getHost() +
								"; path=" + "/";
						cookieManager.setCookie(host, customCookie);
					}
				}
				// Asks the CookieSyncManager created above to persist the cookies set in this
				// block.
				CookieSyncManager.getInstance().sync();

			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}

		webView.getSettings().setLoadWithOverviewMode(true);

		webView.getSettings().setBuiltInZoomControls(isZoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAppCachePath(appContext.getCacheDir().getAbsolutePath());
		webView.getSettings().setAllowFileAccess(true);
		// LOAD_DEFAULT here, and LOAD_CACHE_ONLY when weAreOnline is false, are both overwritten
		// by the network check at the end. The final mode therefore follows activeNetwork.
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		if (!appContext.weAreOnline()) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setVerticalScrollBarEnabled(true);

		webView.getSettings().setUseWideViewPort(isWidescreenEnabled);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDatabaseEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);


		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// With fine location granted, the origin is allowed and the decision retained.
				// Otherwise the callback and origin are parked in static fields of MainActivity3
				// and the permission is requested, leaving the prompt unanswered here.
				if (EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
					callback.invoke(origin, true, true);
				} else {
					MainActivity3.activeLocationPermissionsCallback = callback;
					MainActivity3.activeLocationOrigin = origin;
					EasyPermissions.requestPermissions(activity, "Um den aktuellen Standort zu übertragen, wird Zugriff auf den Standort benötigt", ResourceUploadFragment.LOCATION_PERMISSION, Manifest.permission.ACCESS_FINE_LOCATION);
				}

			}


			@Override
			public void onGeolocationPermissionsHidePrompt() {
				super.onGeolocationPermissionsHidePrompt();
			}
		});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			WebView.setWebContentsDebuggingEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Hides the global progress indicator whenever any page finishes loading.
				appContext.showGlobalProgress(false);
			}


			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				webViewContainer.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returns true, which keeps the WebView from loading the URL, only for URLs
				// SpecialUrlHandler claims. A true result from handle also reloads the current
				// page.
				boolean handled = false;

				if (SpecialUrlHandler.canHandle(url)) {
					boolean reload = SpecialUrlHandler.handle(url, view.getTitle(), activity, view);
					if (reload)
						view.reload();

					handled = true;
				}

				return handled;
			}

			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				// Matching is by suffix: a request ending in jquery-2.2.0.min.js is answered from
				// the APK assets as application/javascript, and only the css entry switches the
				// type to text/css. Returning null lets the WebView fetch the URL normally, which
				// also happens when opening the asset fails.
				String contentType = "application/javascript";

				Log.d("WebView", "checking if url is known: " + url);

				try {
					for (String embeddedAsset : embeddedAssets) {
						if (url.endsWith(embeddedAsset)) {
							Log.d("WebView", "using embedded version: " + embeddedAsset);

							if (embeddedAsset.endsWith("css"))
								contentType = "text/css";

							return new WebResourceResponse(contentType, "utf-8", appContext.getAssets().open(embeddedAsset));
						}
					}

					return null;
				} catch (Exception e) {
					Log.e("WebView", "problem loading embedded resource", e);
				}

				return null;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Shows the same offline toast for every load error, whatever its code or URL.
				Toast.makeText(activity, R.string.webview_offline_message, Toast.LENGTH_LONG).show();
			}
		});

		// getInstance returns one shared bridge, rebound to this activity and WebView, so the old
		// App binding is removed before the current one is added.
		webView.removeJavascriptInterface("App");
		webView.addJavascriptInterface(WebViewJavascriptInterface.getInstance(appContext, activity, webView), "App");

		// This final check decides the cache mode. A connected network disables cache reads and
		// sets an app-cache limit of 1024 * 1024 * 8 = 8,388,608 bytes, while a null or
		// disconnected network allows only cached content.
		if (activeNetwork != null && activeNetwork.isConnected()) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		} else {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		}

    }
}
