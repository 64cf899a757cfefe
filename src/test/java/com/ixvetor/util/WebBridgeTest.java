/*
 * Robolectric tests of vcwebbridge, the web screen the game opens through the static openWebView.
 * The game side is the recording stub, so each check compares the calls it logged: status 0 on
 * open and on closeWebView, 2 when a page starts, 1 when it finishes, -3 when a main-frame load
 * fails, and triggerEvent(0, ...) then -2 when the user closes the screen. WebViewClient callbacks
 * are called directly on the client the screen installed, never through network loads.
 * GameCalls.calls is static and shared, so open() and events() clear it to keep each check to its
 * own calls.
 */
package com.ixvetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ixvetor.engine.GameCalls;
import com.ixvetor.myteam.R;
import com.ixvetor.myteam.gameactivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.bridge.NativeHelper;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    private static final String PAGE = "https://example.test/page";

    private gameactivity game;
    private vcwebbridge screen;
    private WebView web;
    private WebViewClient client;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(gameactivity.class).setup().get();
    }

    /** The web screen as it opens with the page and credentials under the keys that it reads. */
    private void open(boolean clearCache) {
        Bundle bundle = new Bundle();
        // The byte under key 1169 is 1 to ask for a cache clear, as the cookie test checks; the
        // user and password answer sign-in challenges.
        bundle.putString(NativeHelper.get(1168), PAGE);
        bundle.putByte(NativeHelper.get(1169), (byte) (clearCache ? 1 : 0));
        bundle.putString(NativeHelper.get(1170), "user");
        bundle.putString(NativeHelper.get(1172), "secret");
        // The screen is built from this bundle directly; the intent openWebView starts is only
        // inspected, since Robolectric does not create started activities itself.
        screen = Robolectric.buildActivity(vcwebbridge.class, new Intent(game, vcwebbridge.class).putExtras(bundle)).setup().get();
        web = screen.findViewById(R.id.webview);
        client = shadowOf(web).getWebViewClient();
        // Drops calls made while the screen was set up, so checks see only what follows.
        GameCalls.calls.clear();
    }

    private static List<String> events() {
        // Idling the main looper runs any posted work first, so the calls it makes are in the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> found = GameCalls.matching("vcwebbridge.");
        GameCalls.calls.clear();
        return found;
    }

    private static List<String> status(int status) {
        // For example status(2) is the one-item list ["vcwebbridge.setAsyncStatus(2)"], the text
        // GameCalls.record builds.
        return Collections.singletonList("vcwebbridge.setAsyncStatus(" + status + ")");
    }

    private static List<String> closedByUser() {
        // A user close reports an event of type 0 with the text under key 1163, then status -2, in
        // that order.
        return Arrays.asList("vcwebbridge.triggerEvent(0, " + NativeHelper.get(1163) + ")", "vcwebbridge.setAsyncStatus(-2)");
    }

    /**
     * Only the main-frame flag varies, which is what separates main-frame failures from
     * subresource failures below.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(PAGE); }
            @Override public boolean isForMainFrame() { return mainFrame; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceResponse response(int status) {
        return new WebResourceResponse("text/html", "utf-8", status, "status", Collections.emptyMap(), null);
    }

    @Test
    public void openingStartsTheWebScreenWhichLoadsThePageWithItsButtons() {
        GameCalls.calls.clear();
        assertTrue(vcwebbridge.openWebView(PAGE, false, "user", "secret"));
        // openWebView reports status 0 as soon as it starts the screen, with the page as the
        // intent's data.
        assertEquals(status(0), events());
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(vcwebbridge.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.parse(PAGE), started.getData());

        open(false);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertEquals("Back", ((Button) screen.findViewById(R.id.button_back)).getText().toString());
        assertEquals("Cancel", ((Button) screen.findViewById(R.id.button_cancel)).getText().toString());

        // With a screen open, this one call records status 0 twice and finishes that screen.
        vcwebbridge.openWebView(PAGE, false, "", "");
        assertEquals(Collections.nCopies(2, "vcwebbridge.setAsyncStatus(0)"), events());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pageEventsReportPendingSuccessAskTheGameAboutRedirectsAndAnswerSignInChallenges() {
        open(false);
        client.onPageStarted(web, PAGE, null);
        assertEquals(status(2), events());
        client.onPageFinished(web, PAGE);
        assertEquals(status(1), events());

        // A new URL goes to the game as event type 1; with the stub answering true, the screen
        // loads the URL itself and returns true.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.test/next"));
        assertEquals(Collections.singletonList("vcwebbridge.triggerEvent(1, https://example.test/next)"), events());
        assertEquals("https://example.test/next", shadowOf(web).getLastLoadedUrl());

        List<String> answers = new ArrayList<>();
        client.onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            @Override public void proceed(String user, String password) { answers.add(user + ":" + password); }
            @Override public void cancel() { answers.add("cancel"); }
        }, "example.test", "realm");
        // The challenge is answered with the user and password from the opening bundle.
        assertEquals(Collections.singletonList("user:secret"), answers);
    }

    @Test
    public void mainFrameErrorsAndHttpErrorsFromFourHundredFailAndClose() {
        open(false);
        WebResourceError refused = new WebResourceError() {
            @Override public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            @Override public CharSequence getDescription() { return "refused"; }
        };
        // A failure in a subresource, a 200 on the main frame and a 500 on a subresource report
        // nothing and leave the screen open.
        client.onReceivedError(web, request(false), refused);
        client.onReceivedHttpError(web, request(true), response(200));
        client.onReceivedHttpError(web, request(false), response(500));
        assertEquals(Collections.emptyList(), events());
        assertFalse(screen.isFinishing());

        // A 404 on the main frame reports -3 and finishes the screen.
        client.onReceivedHttpError(web, request(true), response(404));
        assertEquals(status(-3), events());
        assertTrue(screen.isFinishing());
        // Once failed, a later page finish reports nothing, so the -3 is not overwritten by 1.
        client.onPageFinished(web, PAGE);
        assertEquals(Collections.emptyList(), events());

        open(false);
        client.onReceivedError(web, request(true), refused);
        assertEquals(status(-3), events());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backWalksBackTheRedirectsThenClosesLikeCancelAndTheBackKey() {
        open(false);
        client.onPageStarted(web, PAGE, null);
        client.doUpdateVisitedHistory(web, "https://example.test/a", false);
        client.doUpdateVisitedHistory(web, "https://example.test/b", false);
        shadowOf(web).setCanGoBack(true);
        events();

        // The first click makes two goBack calls, matching the two history updates, and reports
        // nothing.
        screen.findViewById(R.id.button_back).performClick();
        assertEquals(Collections.emptyList(), events());
        assertEquals(2, shadowOf(web).getGoBackInvocations());

        // canGoBack is still true, yet the second click closes the screen, so the choice does not
        // rest on canGoBack alone.
        screen.findViewById(R.id.button_back).performClick();
        assertEquals(closedByUser(), events());
        assertTrue(screen.isFinishing());

        open(false);
        screen.findViewById(R.id.button_cancel).performClick();
        assertEquals(closedByUser(), events());
        assertTrue(screen.isFinishing());

        open(false);
        // View has no public getter for its key listener, so it is read from the private
        // mListenerInfo by reflection.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        // Key-down is not consumed and does nothing; key-up closes the screen.
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(closedByUser(), events());
        assertTrue(screen.isFinishing());

        open(false);
        vcwebbridge.closeWebView();
        // A close asked for by the game reports status 0, with no user event.
        assertEquals(status(0), events());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cookiesCacheAndTheBrowser() {
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(PAGE, "a=1");
        assertEquals("a=1", vcwebbridge.getCookie(PAGE));
        // After clearCookie the cookie read gives the value under key 1166 instead of "a=1".
        vcwebbridge.clearCookie();
        assertEquals(NativeHelper.get(1166), vcwebbridge.getCookie(PAGE));

        // Opening with the cache flag set clears the WebView cache and also drops the cookie "b=2"
        // set just before.
        cookies.setCookie(PAGE, "b=2");
        open(true);
        assertTrue(shadowOf(web).wasClearCacheCalled());
        assertEquals(NativeHelper.get(1166), vcwebbridge.getCookie(PAGE));

        // openURLWithBrowser starts an intent from the game activity carrying the action under key
        // 1167 and the page as data.
        vcwebbridge.openURLWithBrowser(PAGE);
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(NativeHelper.get(1167), browser.getAction());
        assertEquals(Uri.parse(PAGE), browser.getData());
    }
}
