/*
 * Runs the single sign-on web page in a WebView and turns a successful web login into an app
 * session. onAttach takes the host as SessionListener and attaches the keyboard resizer, which
 * onDetach removes. onCreateView switches to the offline stub when there is no connection, clears
 * cookies and disables caching. Between onStart and onStop the Gigya web bridge is attached to the
 * web view, and its onLogin callback runs LoginUseCase. On success the host gets onSessionStart;
 * on failure the user is logged out and the page reloads.
 */
package mobi.zennotix.android.medialaan.stievie.fragments.account;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.WebSettings;

import be.stievie.R;

import butterknife.BindView;

import com.gigya.android.sdk.Gigya;
import com.gigya.android.sdk.GigyaPluginCallback;
import com.gigya.android.sdk.account.models.GigyaAccount;
import com.gigya.android.sdk.ui.plugin.IGigyaWebBridge;

import rx.Observer;

import mobi.zennotix.android.common.rx.transformers.LogoutAction;
import mobi.zennotix.android.medialaan.stievie.api.user_account.results.LoginResult;
import mobi.zennotix.android.medialaan.stievie.data.LoginUseCase;
import mobi.zennotix.android.medialaan.stievie.fragments.web.WebFragment;
import mobi.zennotix.android.medialaan.stievie.gigya.helpers.LogoutHelper;
import mobi.zennotix.android.medialaan.stievie.observers.RxLoggingObserver;
import mobi.zennotix.android.medialaan.stievie.subscriptions.SessionListener;
import mobi.zennotix.android.medialaan.stievie.analytics.FirebaseAnalyticsHelper;
import mobi.zennotix.android.medialaan.stievie.ui.SoftKeyboardResizer;

/**
 * A web fragment that handles the single sign-on page.
 */
public class SsoFragment extends WebFragment {
    /**
     * Created once per fragment instance; it only receives page events between onStart and onStop.
     */
    private IGigyaWebBridge<GigyaAccount> gigyaWebBridge = Gigya.getInstance(GigyaAccount.class).createWebBridge();
    private SoftKeyboardResizer layoutWatcher;
    /**
     * Null when the host does not implement SessionListener and again after onDetach, so every use
     * checks it first.
     */
    private SessionListener callbacks;

    @BindView(R.id.stub_offline)
    ViewStub offlineLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof SessionListener) {
            this.callbacks = (SessionListener) context;
        }

        // The resizer holds a global layout listener on the activity's content view, which
        // onDetach must remove.
        layoutWatcher = SoftKeyboardResizer.attach(getActivity());

        getActivity().getWindow().setBackgroundDrawableResource(R.color.windowBackground);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        callbacks = null;

        // Without removing the listener it would stay registered on the activity's view tree after
        // this fragment has gone.
        if (layoutWatcher != null) {
            // Stop listening for layout changes of the watched view
            if (layoutWatcher.contentView != null && layoutWatcher.layoutListener != null) {
                layoutWatcher.contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutWatcher.layoutListener);
                layoutWatcher.layoutListener = null;
            }
            layoutWatcher = null;
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        webView.setBackgroundColor(Color.TRANSPARENT);

        // The offline stub is only shown here; nothing in this class switches back to the web view
        // later.
        if (!connectivity.isAvailable(view.getContext())) {
            webView.setVisibility(View.GONE);
            offlineLayout.setVisibility(View.VISIBLE);
        }
        FirebaseAnalyticsHelper.trackScreenView(getContext(), "login");

        // On API 21 and up the third-party cookie switch applies to this web view only, and
        // removeAllCookies runs without waiting because its callback is null. Older versions use
        // the deprecated call, which is why the method suppresses deprecation warnings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            CookieManager.getInstance().removeAllCookie();
        }
        // Disable caching in the web view.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Init bridge between web and native id sdk.
        gigyaWebBridge.attachTo(webView, new GigyaPluginCallback<GigyaAccount>() {

            @Override
            public void onLogin(GigyaAccount account) {
                super.onLogin(account);

                // A null context means the fragment is detached by the time the web login is
                // reported, so the app login is skipped.
                if (getContext() != null) {
                    // The shared LoginUseCase is created lazily on the first login.
                    if (LoginUseCase.instance == null) {
                        LoginUseCase.instance = new LoginUseCase();
                    }
                    registerSubscription(LoginUseCase.instance.login(getActivity(), account).compose(new LogoutAction()).subscribe(loginObserver));
                }
            }
        }, null);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Any failure while detaching is swallowed so onStop always completes.
        try {
            gigyaWebBridge.detachFrom(webView);
        } catch (Exception ignored) {

        }
    }

    @Override
    public final void loadUrlFromArguments() {
        // Clear an existing Gigya session before loading the page.
        if (Gigya.getInstance().getSession() != null) {
            // Logging out first makes the page open signed out, so any web login that follows
            // comes from this visit.
            Gigya.getInstance().logout();
        }
        super.loadUrlFromArguments();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_sso;
    }

    /**
     * Receives the result of LoginUseCase.login started in onLogin.
     */
    private final Observer<LoginResult> loginObserver = new RxLoggingObserver() {
        @Override
        public void onError(Throwable e) {
            super.onError(e);
            final Context context = getContext();

            // After logging, a failed login is undone by logging out, and the page reloads only
            // when that logout completes.
            if (context != null && webView != null) {
                registerSubscription(LogoutHelper.logout(context).compose(new LogoutAction()).subscribe(new RxLoggingObserver<Boolean>() {
                    @Override
                    public void onCompleted() {
                        loadUrlFromArguments();
                    }
                }));
            }
        }

        @Override
        public void onNext(Object result) {
            // Each emitted login result tells the host that a session has started.
            if (callbacks != null) {
                callbacks.onSessionStart();
            }
        }
    };

    @Override
    public void onConnectionLost(boolean connectionStateChanged) {
        super.onConnectionLost(connectionStateChanged);
        // The host is told the session ended after the parent's own connection-lost handling.
        if (callbacks != null) {
            callbacks.onSessionEnd();
        }
    }
}
