/*
 * Tests the sign-in screens under Robolectric, each with its own store folder.
 * DropboxLoginActivity is started and then restarted, as when the user returns from signing in,
 * and must finish with a result. The tests check the result extras, the rows in the user table,
 * the sync preferences, the application's shared API object and that the transmit server answers
 * on port 10004. AuthActivity tests check the page it loads, its mixed-content setting, its
 * progress dialog, how a repeated connect page is passed to a browser, and how a load error closes
 * it.
 */
package com.valvolio.filexpert.plugins.dropbox.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.valvolio.filexpert.plugins.dropbox.DropboxApp;
import com.valvolio.filexpert.plugins.dropbox.DropboxContentProviderContract;
import com.valvolio.filexpert.plugins.dropbox.model.DropboxUserTable;

import java.net.Socket;

import obbetra.filexpertcore.sync.SyncState;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    DropboxUserTable users;

    /**
     * Each test points the store at its own temporary folder.
     */
    @Before public void setUp() {
        System.setProperty("dropbox.store.dir", tmp.getRoot().getPath());
        users = new DropboxUserTable(RuntimeEnvironment.getApplication());
    }

    /**
     * Closing the server after each test frees port 10004 for the next one.
     */
    @After public void tearDown() {
        DropboxApp.getApplication().closeTransmitServer();
    }

    /**
     * A null username means no stored account is named.
     */
    static Intent login(String username) {
        return new Intent(RuntimeEnvironment.getApplication(), DropboxLoginActivity.class).putExtra("username", username);
    }

    /** Opens the login screen, comes back to it (onRestart) and waits until it finishes. */
    static DropboxLoginActivity comeBack(ActivityController<DropboxLoginActivity> c) throws InterruptedException {
        DropboxLoginActivity a = c.get();
        assertFalse(a.isFinishing());
        // The work that ends the activity may run off the main thread. So the loop runs the main
        // looper for up to 500 rounds of 10 ms, about 5 seconds, until the activity is finishing.
        c.pause().stop().restart();
        for (int i = 0; i < 500 && !a.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The short wait and final idle run any tasks posted around the finish.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        return a;
    }

    static Intent signIn(String username) throws InterruptedException {
        DropboxLoginActivity a = comeBack(Robolectric.buildActivity(DropboxLoginActivity.class, login(username)).setup());
        // A successful sign-in ends with RESULT_FIRST_USER.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    int id(String account) {
        Cursor c = users.queryInfoByAccount(account);
        // Returns -1 when no row, or more than one row, matches the account.
        int id = c.getCount() == 1 ? c.getInt(c.getColumnIndex("_id")) : -1;
        c.close();
        return id;
    }

    long loginTime(String account) {
        Cursor c = users.queryInfoByAccount(account);
        long t = c.getLong(c.getColumnIndex("loginTime"));
        c.close();
        return t;
    }

    @Test public void newAccountSignsInAndIsStored() throws Exception {
        ActivityController<DropboxLoginActivity> c = Robolectric.buildActivity(DropboxLoginActivity.class, login(null)).setup();
        DropboxLoginActivity a = comeBack(c);
        Intent r = shadowOf(a).getResultIntent();
        // The tab name is the account's display name and uid joined by "-".
        DropboxAPI.Account acct = a.mDBApi.accountInfo();
        String name = r.getStringExtra("tab_name");
        assertEquals(acct.displayName + "-" + acct.uid, name);
        int id = id(name);
        // The tab URI is ROOT_PATH, the new row's id and "/".
        assertEquals(DropboxContentProviderContract.ROOT_PATH + id + "/", r.getStringExtra("tab_uri"));
        assertTrue(r.getBooleanExtra("createaccount", false));
        Cursor row = users.queryInfoByAccount(name);
        assertEquals(a.mDBApi.getSession().getOAuth2AccessToken(), row.getString(row.getColumnIndex("token")));
        row.close();
        // The sync preferences are keyed by the account's row id.
        assertEquals(acct.email, SyncState.getStringPref("email", id));
        assertEquals(acct.quota, SyncState.getLongPref("totalSize", id));
        assertSame(a.mDBApi, DropboxApp.getApplication().getmDBApi());
        // The dialog was shown during sign-in and is closed by the time the activity finishes.
        assertTrue(ShadowDialog.getShownDialogs().contains(a.dialog));
        assertFalse(a.dialog.isShowing());
        // Connecting succeeds only if the transmit server is listening, and throws otherwise.
        new Socket("127.0.0.1", 10004).close();
    }

    @Test public void storedAccountOpensWithItsToken() throws Exception {
        String name = signIn(null).getStringExtra("tab_name");
        long before = loginTime(name);
        // The pause makes the next login time strictly later than before.
        Thread.sleep(5);
        DropboxApp.getApplication().closeTransmitServer();
        // Clearing the server and the API object forces the next start to rebuild them from the
        // stored token.
        DropboxApp.getApplication().setmDBApi(null);

        // A stored account finishes during setup, with no restart needed.
        DropboxLoginActivity a = Robolectric.buildActivity(DropboxLoginActivity.class, login(name)).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(name, r.getStringExtra("tab_name"));
        assertEquals(DropboxContentProviderContract.ROOT_PATH + id(name) + "/", r.getStringExtra("tab_uri"));
        // The default is true, so the check passes only if the extra was set to false.
        assertFalse(r.getBooleanExtra("createaccount", true));
        Cursor row = users.queryInfoByAccount(name);
        assertEquals(row.getString(row.getColumnIndex("token")), DropboxApp.getApplication().getmDBApi().getSession().getOAuth2AccessToken());
        assertTrue(row.getLong(row.getColumnIndex("loginTime")) > before);
        row.close();
        // The rebuilt API object must answer accountInfo.
        DropboxApp.getApplication().getmDBApi().accountInfo();
        new Socket("127.0.0.1", 10004).close();
    }

    @Test public void secondAccountGetsItsOwnRow() throws Exception {
        String first = signIn(null).getStringExtra("tab_name");
        Intent r = signIn(null);
        String second = r.getStringExtra("tab_name");
        // Each sign-in gives a different account, and each gets its own positive row id.
        assertNotEquals(first, second);
        assertTrue(r.getBooleanExtra("createaccount", false));
        assertNotEquals(id(first), id(second));
        assertTrue(id(first) > 0 && id(second) > 0);
    }

    @Test public void usernameNotStoredStartsSignIn() throws Exception {
        // An unknown username starts a new sign-in instead of failing, and no row is made for it.
        Intent r = signIn("nobody");
        assertNotEquals("nobody", r.getStringExtra("tab_name"));
        assertEquals(-1, id("nobody"));
        assertTrue(id(r.getStringExtra("tab_name")) > 0);
    }

    @Test public void notSignedInJustFinishes() throws Exception {
        int rows = users.query(null, null, null, null).getCount();
        ActivityController<DropboxLoginActivity> c = Robolectric.buildActivity(DropboxLoginActivity.class, login(null)).setup();
        // A session built from an app key pair alone replaces the API object, so the restart ends
        // with RESULT_CANCELED.
        c.get().mDBApi = new DropboxAPI<>(new AndroidAuthSession(new AppKeyPair("k", "s")));
        DropboxLoginActivity a = comeBack(c);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(DropboxApp.getApplication().getmDBApi());
        // A cancelled sign-in stores no row and leaves the application's API object null.
        assertEquals(rows, users.query(null, null, null, null).getCount());
    }

    /**
     * The first page AuthActivity must load, passed as the intent data.
     */
    static final String START = "https://www.dropbox.com/1/oauth/authorize?oauth_token=t";

    static AuthActivity auth() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class).setData(Uri.parse(START));
        AuthActivity a = Robolectric.buildActivity(AuthActivity.class, i).setup().get();
        assertEquals(START, shadowOf(a.webView).getLastLoadedUrl());
        // Pages loaded over a secure connection may never load content over a plain one.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, a.webView.getSettings().getMixedContentMode());
        return a;
    }

    @Test public void secondConnectPageIsHandedOn() {
        AuthActivity a = auth();
        WebViewClient client = shadowOf(a.webView).getWebViewClient();
        String done = "https://www.dropbox.com/1/oauth/connect?oauth_token_secret=s&oauth_token=t";
        // Starting a page shows the dialog. Finishing it hides the dialog and shows the page.
        client.onPageStarted(a.webView, START, null);
        assertTrue(a.dialog.isShowing());
        client.onPageFinished(a.webView, START);
        assertFalse(a.dialog.isShowing());
        assertEquals(View.VISIBLE, a.webView.getVisibility());
        // The first finish of the connect page starts nothing. The second one hands the page to a
        // browsable VIEW intent and finishes the activity.
        client.onPageFinished(a.webView, done);
        assertNull(shadowOf(a).getNextStartedActivity());
        client.onPageFinished(a.webView, done);
        Intent v = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, v.getAction());
        assertEquals(done, v.getDataString());
        assertTrue(v.hasCategory(Intent.CATEGORY_DEFAULT) && v.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertTrue(a.isFinishing());
    }

    @Test public void loadErrorHidesPageAndFinishes() {
        AuthActivity a = auth();
        // The error code and description are passed as they are. The page is hidden and the
        // activity finishes.
        shadowOf(a.webView).getWebViewClient().onReceivedError(a.webView, -2, "host lookup", START);
        assertEquals(View.GONE, a.webView.getVisibility());
        assertTrue(a.isFinishing());
    }
}
