/*
 * Exercises WebViewActivity as a plain help page and as the invite page, checking the URL the
 * WebView last loaded and whether the WebView or the retry text is visible. It also checks the
 * toasts and intents the share picker produces. The invite tests log in and set the examine flag
 * in Prefs before building the screen: false keeps the page behind the wait message, while true
 * loads the invite URL. The share test downloads the invite page's HTML itself to find the
 * app-scheme link, then passes it to the screen's WebViewClient as a tap on the page would.
 */
package com.elberel.teacher.funchat.base.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elberel.teacher.funchat.AppTest;
import com.elberel.teacher.funchat.R;
import com.elberel.teacher.funchat.help.Screens;
import com.elberel.teacher.funchat.net.Server;
import com.elberel.teacher.funchat.utils.Prefs;

import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The web page screen, the invite page with its share link, and the share picker. */
public class WebPageAndShareTest extends AppTest {
    /**
     * The Robolectric application, used to build intents and, in the share test, to register a
     * messaging app with its package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static WebView webView(WebViewActivity a) {
        return (WebView) a.findViewById(R.id.webview);
    }

    @Test
    public void aPageLoadsWithItsTitleItsLinksStayHereAndAFailureOffersAReload() {
        // The intent carries the URL and a title string resource, and the title must appear
        // somewhere in the window's text.
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(app, Server.HTML5_HELP_TUTOR_GUIDE, R.string.help_tutor_guide)).setup().get();
        WebView web = webView(a);
        assertEquals(Server.HTML5_HELP_TUTOR_GUIDE, shadowOf(web).getLastLoadedUrl());
        assertTrue(Screens.text(a.getWindow().getDecorView()).contains(a.getString(R.string.help_tutor_guide)));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the client handled the link itself by loading it in the same
        // WebView, as the last loaded URL then shows.
        assertTrue(client.shouldOverrideUrlLoading(web, Server.HTML5_MY_EARNING_FAQS));
        assertEquals(Server.HTML5_MY_EARNING_FAQS, shadowOf(web).getLastLoadedUrl());

        // A simulated connection error hides the WebView and shows the retry text; tapping retry
        // swaps them back.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", Server.HTML5_MY_EARNING_FAQS);
        View retry = a.findViewById(R.id.web_refresh_tv);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        Screens.tap(retry);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
    }

    @Test
    public void theInviteWaitsForApproval() {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        // With examine false the invite URL is never loaded (the last URL stays null), and only
        // the wait message shows.
        Prefs.getInstance().setExamine(false);
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(app, Prefs.getInstance().getInviteUrl(), R.string.invite_a_tutor, true)).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.web_refresh_tv).getVisibility());
        assertEquals(View.GONE, webView(a).getVisibility());
        assertEquals(null, shadowOf(webView(a)).getLastLoadedUrl());
    }

    @Test
    public void tappingTheWaitMessageBeforeApprovalKeepsItShown() {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        Prefs.getInstance().setExamine(false);
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(app, Prefs.getInstance().getInviteUrl(), R.string.invite_a_tutor, true)).setup().get();
        // Before approval the tap leaves both views as they were instead of reloading.
        Screens.tap(a.findViewById(R.id.web_refresh_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.web_refresh_tv).getVisibility());
        assertEquals(View.GONE, webView(a).getVisibility());
    }

    @Test
    public void theInvitePagesShareLinkOpensThePickerWhoseChannelsShareTheInvite() throws Exception {
        logIn(DEMO_EMAIL, DEMO_PASSWORD);
        Prefs.getInstance().setExamine(true);
        String invite = Prefs.getInstance().getInviteUrl();
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class,
                WebViewActivity.createIntent(app, invite, R.string.invite_a_tutor, true)).setup().get();
        WebView web = webView(a);
        assertEquals(invite, shadowOf(web).getLastLoadedUrl());

        // The user taps the page's share link; the web view hands it to the screen.
        String page;
        // \A matches only at the start of input, so the single next() returns the whole page.
        try (Scanner s = new Scanner(new URL(invite).openStream(), "UTF-8")) {
            page = s.useDelimiter("\\A").next();
        }
        // Takes the first href with the nicetalk scheme, and the page text is the failure message
        // when none is found. &amp; is turned back into & so the query reads as a real URL.
        Matcher m = Pattern.compile("href=\"(nicetalk://[^\"]+)\"").matcher(page);
        assertTrue(page, m.find());
        String link = m.group(1).replace("&amp;", "&");
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Each call to shouldOverrideUrlLoading with the link opens the picker again, so every
        // channel is tried from a new picker.
        client.shouldOverrideUrlLoading(web, link);
        Dialog picker = awaitPicker();
        Screens.tap(picker.findViewById(R.id.share_wechat));
        // WeChat ends in toast_a and QQ in shareFail. SMS ends in no_messaging while no app
        // handles the SMS intent.
        assertEquals(a.getString(R.string.toast_a), ShadowToast.getTextOfLatestToast());

        client.shouldOverrideUrlLoading(web, link);
        Screens.tap(awaitPicker().findViewById(R.id.share_qq));
        assertEquals(a.getString(R.string.shareFail), ShadowToast.getTextOfLatestToast());

        client.shouldOverrideUrlLoading(web, link);
        Screens.tap(awaitPicker().findViewById(R.id.share_sms));
        assertEquals(a.getString(R.string.no_messaging), ShadowToast.getTextOfLatestToast());

        // Registers an activity for the SMS view intent, so the SMS channel now finds a handler
        // and starts it.
        Intent sms = new Intent(Intent.ACTION_VIEW).setType("vnd.android-dir/mms-sms");
        ResolveInfo messaging = new ResolveInfo();
        messaging.activityInfo = new ActivityInfo();
        messaging.activityInfo.packageName = "sms.app";
        messaging.activityInfo.name = "sms.app.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(sms, messaging);
        client.shouldOverrideUrlLoading(web, link);
        Screens.tap(awaitPicker().findViewById(R.id.share_sms));
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // The code is everything after code= in the invite URL. The SMS body is the sign-up
        // sentence with that code, a newline and the URL, and the WebView stays on the invite
        // page.
        String code = invite.substring(invite.indexOf("code=") + 5);
        assertEquals("Sign up with my invite code " + code + "\n" + invite, sent.getStringExtra("sms_body"));
        assertEquals(invite, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Polls until ShadowDialog's latest dialog exists and is showing, then returns it.
     */
    private static Dialog awaitPicker() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }
}
