/*
 * Robolectric tests that start MainActivity and then drive the hooks it installs around its
 * WebView: the options menu, the WebViewClient and WebChromeClient, the download listener, the key
 * listener and the pull-to-refresh listener. Each test builds its own activity through start(). It
 * then checks the result through the WebView shadow's last loaded URL, the latest toast, or the
 * next intent the activity started. Listeners the framework gives no getter for are read by
 * reflection, so those tests depend on the private field names mListener, mListenerInfo and
 * mOnKeyListener.
 */
package ru.landafen.manu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Base URL the activity must open first; menu and link tests build their expected URLs by
     * appending paths to it.
     */
    private static final String HOME = "https://numerology.example";

    /**
     * Runs the activity through create, start and resume, then idles the main looper so posted
     * work such as the first page load has finished before any assertion reads state.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    /**
     * Reads a bundled asset as UTF-8 text so a test can check what the error page says, not only
     * its URL; try-with-resources closes the stream.
     */
    private static String asset(MainActivity activity, String name) throws Exception {
        try (InputStream in = activity.getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Checks both steps of handing a link to another app: the toast text and an ACTION_VIEW intent
     * with exactly this URI. getNextStartedActivity removes the intent from the shadow's queue, so
     * each call checks one hand-off, and a missing intent makes the next line throw on null.
     */
    private static void assertOpenedOutside(MainActivity activity, String url) {
        assertEquals("Открываем ссылку...", ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    /**
     * Fake main-frame GET request with a gesture and no headers, so tests reach the
     * WebResourceRequest overload of shouldOverrideUrlLoading rather than the String one.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void startShowsHomePageWithSettings() {
        MainActivity activity = start();
        WebView webView = webView(activity);
        assertEquals(activity.getString(R.string.app_name_lite), activity.getTitle().toString());
        // The start page is HOME with no trailing slash, while the up button below must load HOME
        // + "/".
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getParent() instanceof SwipeRefreshLayout);
        assertEquals(R.id.swipeContainer, ((View) webView.getParent()).getId());
        assertTrue(activity.findViewById(R.id.prg) instanceof ProgressBar);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertFalse(webView.getSettings().supportZoom());
        assertFalse(webView.getSettings().supportMultipleWindows());
    }

    @Test
    public void offlineStartLoadsErrorPage() throws Exception {
        // Clearing the active network info makes the activity find no connection at launch, so it
        // must load the bundled error page instead of HOME.
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MainActivity activity = start();
        assertEquals("file:///android_asset/error.html", shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue(asset(activity, "error.html").contains("Нет подключения"));
    }

    @Test
    public void menuItemsLoadTheirSections() {
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        Menu menu = shadow.getOptionsMenu();
        // Every id the menu is expected to hold; each must exist in the inflated menu before any
        // click is tried.
        int[] handled = {R.id.main_home, R.id.main_favorites, R.id.main_all_numerology, R.id.main_all_taro,
                R.id.main_settings, R.id.day_manu, R.id.prognos_god, R.id.fact_manu, R.id.angel_manu,
                R.id.action_sovmestimost, R.id.sov_name, R.id.sov_day, R.id.sov_date, R.id.prof_manu,
                R.id.aura_manu, R.id.site_manu, R.id.exit_app};
        for (int id : handled) {
            assertNotNull("menu item " + id, menu.findItem(id));
        }
        assertTrue(menu.findItem(R.id.action_sovmestimost).hasSubMenu());

        ShadowWebView webView = shadowOf(webView(activity));
        // clickMenuItem passes back what onOptionsItemSelected returned, so true means the
        // activity handled the item.
        assertTrue(shadow.clickMenuItem(R.id.main_favorites));
        assertEquals(HOME + "/favorites", webView.getLastLoadedUrl());
        assertTrue(shadow.clickMenuItem(R.id.prognos_god));
        assertEquals(HOME + "/number-personal-year", webView.getLastLoadedUrl());
        assertTrue(shadow.clickMenuItem(R.id.sov_date));
        assertEquals(HOME + "/compatibility-date", webView.getLastLoadedUrl());
        // android.R.id.home is not in the inflated menu, so a bare RoboMenuItem is passed straight
        // to onOptionsItemSelected.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(HOME + "/", webView.getLastLoadedUrl());
    }

    @Test
    public void siteItemOpensSiteOutside() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.site_manu);
        assertOpenedOutside(activity, HOME + "/");
    }

    @Test
    @SuppressWarnings("removal")
    public void exitItemFinishesAndEndsProcess() {
        MainActivity activity = start();
        // Security manager that turns System.exit into a SecurityException so the exit item cannot
        // end the test JVM; checkPermission is left empty so installing and removing this manager
        // is permitted.
        SecurityManager keepRunning = new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // The status goes into the message so the catch can check that the exit code was
                // 0.
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(keepRunning);
        try {
            shadowOf(activity).clickMenuItem(R.id.exit_app);
            fail("System.exit was not called");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Removing the manager in finally stops it from blocking exits in later tests that
            // share the JVM.
            System.setSecurityManager(null);
        }
        // finish must already have run when exit is called, since the activity is still expected
        // to be finishing after the exception.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ownSiteLinksStayOthersGoOutside() {
        MainActivity activity = start();
        WebView webView = webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A plain http URL on another host is loaded by the client into the WebView itself while
        // returning true.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://m.yandex.ru/search"));
        assertEquals("http://m.yandex.ru/search", shadowOf(webView).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(webView, request(HOME + "/angel")));
        assertEquals(HOME + "/angel", shadowOf(webView).getLastLoadedUrl());

        // A host that only starts with HOME's host text does not count as the site and is handed
        // to another app.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://numerology.example.org/")));
        assertOpenedOutside(activity, "https://numerology.example.org/");
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:info@numerology.example"));
        assertOpenedOutside(activity, "mailto:info@numerology.example");
        // The last loaded URL is still the earlier one, which proves that outside links were not
        // also loaded in the WebView.
        assertEquals(HOME + "/angel", shadowOf(webView).getLastLoadedUrl());

        // With activity checking on, startActivity throws when no app can resolve the intent,
        // which drives the activity's no-app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=x"));
        assertEquals("Нет приложения для открытия ссылки", ShadowToast.getTextOfLatestToast());
        // A link with no app to take it is still reported as handled, yet no intent is recorded.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("tg://resolve?domain=x")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void pageErrorLoadsErrorDataPage() throws Exception {
        MainActivity activity = start();
        WebView webView = webView(activity);
        // Calls the deprecated four-argument onReceivedError, hence the suppression, with a
        // host-lookup failure for HOME + "/angel".
        shadowOf(webView).getWebViewClient()
                .onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", HOME + "/angel");
        assertEquals("Ошибка получения данных!", ShadowToast.getTextOfLatestToast());
        assertEquals("file:///android_asset/error_data.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(asset(activity, "error_data.html").contains("Ошибка получения данных"));
    }

    @Test
    public void pullToRefreshReloadsAndStops() {
        MainActivity activity = start();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        // Refreshing is switched on first so the test can see the listener switch it off.
        swipe.setRefreshing(true);
        // SwipeRefreshLayout has no getter for its listener, so it is read from the private
        // mListener field.
        SwipeRefreshLayout.OnRefreshListener listener = ReflectionHelpers.getField(swipe, "mListener");
        listener.onRefresh();
        // Exactly one reload per refresh.
        assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void backAndForwardKeysWalkHistory() {
        MainActivity activity = start();
        WebView webView = webView(activity);
        // View keeps its key listener inside the private mListenerInfo holder, so both fields are
        // read by reflection.
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent forward = new KeyEvent(KeyEvent.ACTION_DOWN, 125);
        // With an empty history the back key is not consumed, so it falls through to the
        // activity's default handling.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));

        // Two entries leave HOME + "/angel" current, so back moves to HOME and key code 125
        // returns. A second 125 at the newest entry returns false.
        shadowOf(webView).pushEntryToHistory(HOME);
        shadowOf(webView).pushEntryToHistory(HOME + "/angel");
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(HOME, webView.getUrl());
        assertTrue(keys.onKey(webView, 125, forward));
        assertEquals(HOME + "/angel", webView.getUrl());
        assertFalse(keys.onKey(webView, 125, forward));
    }

    @Test
    public void downloadIsQueuedIntoDownloads() {
        MainActivity activity = start();
        // Arguments are URL, user agent, content disposition, MIME type and length; the queued
        // request must take its title from the file name, chart.pdf.
        shadowOf(webView(activity)).getDownloadListener().onDownloadStart(HOME + "/files/chart.pdf",
                "TestAgent/1.0", "attachment; filename=\"chart.pdf\"", "application/pdf", 1024);
        ShadowDownloadManager manager = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, manager.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
        assertEquals("chart.pdf", request.getTitle().toString());
        assertEquals("application/pdf", request.getMimeType().toString());
        // The user agent must be the first request header, so that the download server receives
        // the same agent string that was passed to the listener.
        assertEquals("User-Agent", request.getRequestHeaders().get(0).first);
        assertEquals("TestAgent/1.0", request.getRequestHeaders().get(0).second);
        // The destination URI must end in /Download/chart.pdf.
        assertTrue(request.getDestination().toString().endsWith("/Download/chart.pdf"));
    }

    @Test
    public void refusedDownloadAsksForStoragePermission() {
        MainActivity activity = start();
        // An ftp URL with an empty content disposition must lead the activity to show a toast and
        // ask for WRITE_EXTERNAL_STORAGE with request code 110.
        shadowOf(webView(activity)).getDownloadListener().onDownloadStart("ftp://numerology.example/chart.pdf",
                "TestAgent/1.0", "", "application/pdf", 1024);
        assertEquals("Требуется разрешение на сохранение файлов", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(110, asked.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
    }

    @Test
    public void progressBarShowsWhileLoading() {
        MainActivity activity = start();
        WebView webView = webView(activity);
        ProgressBar progress = activity.findViewById(R.id.prg);
        // At 40 the bar must be visible; at 100 it must be GONE, not INVISIBLE.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }
}
