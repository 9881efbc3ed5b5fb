/*
 * Hosts a numerology website in one full-screen WebView and adds native features around it.
 * onCreate sets up the view and loads the site's root page, or a bundled error page when there is
 * no network. It then attaches listeners: a chrome client drives the progress bar, a swipe
 * reloads, back and forward keys walk the page history, downloads go to the system
 * DownloadManager, and a view client keeps links to the site's hosts in the view and sends every
 * other link to an outside app. The options menu loads fixed site pages into the same view, and
 * cookies are flushed after each page and before exit.
 */
package ru.landafen.manu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    public WebView webView;       //заносим в память вебвью, что-бы была к ним возможность доступа
    /**
     * Assigned in onCreate and updated by the chrome client on each progress report, so it must be
     * found before pages start loading.
     */
    public ProgressBar progressBar;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private ProgressDialog progressDialog;

    private static boolean isOwnSiteUrl(String url) {                          // проверка, что ссылка ведёт на основные сайты
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // Relative strings and schemes without an authority part (tel:, mailto:, intent:) parse
        // with a null part and are treated as external.
        if (scheme == null || host == null) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.ROOT);
        if (!scheme.equals("https") && !scheme.equals("http")) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("numerology.example") || host.endsWith(".numerology.example")
                || host.equals("yandex.ru") || host.endsWith(".yandex.ru");
    }

    /**
     * Called after every finished page and before the app exits, so the session cookies set by the
     * site survive a process kill.
     */
    private void flushCookies(){                                                //ф-я множественного использования сброса куки
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // On API 21 and newer, flush writes the in-memory cookie store to persistent storage
            // at once instead of waiting for the WebView to do it later.
            CookieManager.getInstance().flush();
        } else {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {                             //Прорисовка меню
        // Builds the options menu from the menu resource. The item ids handled below come from it.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {                   //работа кнопок меню
        // android.R.id.home is the action-bar home/up button. Like main_home, it sends the view
        // back to the site's root page.
        if (item.getItemId() == android.R.id.home) {
            // Each branch looks the WebView up by its layout id and reuses the same view instead
            // of opening a new screen, so the page history stays intact for the back key.
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl("https://numerology.example/");                          // кнопка, по которой сайт возврается на главную страницу
            return true;
        }
        if (item.getItemId() == R.id.exit_app) {
            // Cookies are flushed first because System.exit ends the process right away, and
            // unflushed cookies would be lost.
            flushCookies();
            // finishAndRemoveTask removes the task from recents, and finishAffinity closes any
            // other activities in the task before the process is stopped.
            finishAndRemoveTask();
            finishAffinity();
            System.exit(0);
        }
        if (item.getItemId() == R.id.main_favorites) {
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl("https://numerology.example/favorites");
            return true;
        }
        if (item.getItemId() == R.id.main_home) {
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl("https://numerology.example/");
            return true;
        }
        if (item.getItemId() == R.id.day_manu) {
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl("https://numerology.example/is-today-a-good-day");
            return true;
        }
        if (item.getItemId() == R.id.prognos_god) {
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl("https://numerology.example/number-personal-year");
            return true;
        }
        if (item.getItemId() == R.id.fact_manu) {
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl("https://numerology.example/facts-number");
            return true;
        }
        if (item.getItemId() == R.id.angel_manu) {
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl("https://numerology.example/angel");
            return true;
        }
        if (item.getItemId() == R.id.site_manu) {
            // Unlike the other items, this opens the site's root page in an outside app through an
            // ACTION_VIEW intent, not in the embedded view.
            Toast.makeText(getApplicationContext(), "Открываем ссылку...", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://numerology.example/")));
        }

        if (item.getItemId() == R.id.main_all_taro) {
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl("https://numerology.example/all-taro");
            return true;
        }
        if (item.getItemId() == R.id.main_all_numerology) {
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl("https://numerology.example/all-numerology");
            return true;
        }
        if (item.getItemId() == R.id.day_manu) {
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl("https://numerology.example/is-today-a-good-day");
            return true;
        }
        if (item.getItemId() == R.id.main_settings) {
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl("https://numerology.example/settings");
            return true;
        }
        if (item.getItemId() == R.id.sov_name) {
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl("https://numerology.example/compatibility-name");
            return true;
        }
        if (item.getItemId() == R.id.sov_day) {
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl("https://numerology.example/compatibility-day");
            return true;
        }
        if (item.getItemId() == R.id.sov_date) {
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl("https://numerology.example/compatibility-date");
            return true;
        }
        if (item.getItemId() == R.id.prof_manu) {
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl("https://numerology.example/profession");
            return true;
        }
        if (item.getItemId() == R.id.aura_manu) {
            WebView webView = findViewById(R.id.webView);
            webView.loadUrl("https://numerology.example/color-aura");
            return true;
        }

        // Ids that no branch handles go to the default handling, which returns false for items the
        // framework does not know.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Only cellular, Wi-Fi and ethernet transports count as connected on API 23 and newer. Any
     * other transport, or null capabilities for the active network, leaves the result false. Older
     * devices use the deprecated NetworkInfo.isConnected instead.
     */
    public static boolean isNetworkAvailable(Context context) {          // Функция проверки подключения устройства, перехват ошибки загрузки сайта
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (networkCapabilities != null) {
                    result = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                }
            } else {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                result = networkInfo != null && networkInfo.isConnected();
            }
        }
        return result;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The title uses the short app name string, not the launcher name.
        setTitle(R.string.app_name_lite);           //Подставляем короткое название приложения в заголовок

        // This local variable, not the field, is the one captured by the listeners below.
        WebView webView = findViewById(R.id.webView);
        mySwipeRefreshLayout = findViewById(R.id.swipeContainer);
        progressBar = findViewById(R.id.prg);

        //необходимые настройки
        webView.getSettings().setJavaScriptEnabled(true);  //вкл. функцию запуска JScript
        webView.getSettings().setDomStorageEnabled(true);  //динамическое хранилище
        //воспроизведение медиа без жеста пользователя
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        //убираем эффект перетягивания
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        webView.setVerticalScrollBarEnabled(false);          // Отключение вертикального скролл бара
        //отключаем зум
        webView.getSettings().setSupportZoom(false);
        //позволяет сайтам устанавливать метатег 'viewport'
        webView.getSettings().setUseWideViewPort(true);
        //подключаем кэширование сайта на устройство
        webView.getSettings().setAppCacheEnabled(true);
        //запрещаем JavaScript автоматически открывать окна
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        //отключаем всплывающие окна
        webView.getSettings().setSupportMultipleWindows(false);
        //Отключаем горизонтальный скролл бар
        webView.setHorizontalScrollBarEnabled(false);
        //автоматически загружаем изображения
        webView.getSettings().setLoadsImagesAutomatically(true);
        //полосы прокрутки поверх содержимого
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //разрешаем доступ к файлам
        webView.getSettings().setAllowFileAccess(true);
        //разрешаем сохранение ввода данных
        webView.getSettings().setSaveFormData(true);

        //загружаем содержание сайта, который открывается в приложении.
        webView.loadUrl("https://numerology.example");         //основная ссылка для перехода на страницу
        // The root URL is requested first. When the check finds no usable network, the second
        // loadUrl replaces the pending load with the bundled offline page.
        if (!isNetworkAvailable(this)) {
            webView.loadUrl("file:///android_asset/error.html");
        }


        webView.setWebChromeClient(new WebChromeClient() {               // Встраивание загрузки сайта на ProgressBar
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar is shown again on every update, so a new navigation brings it back after
                // an earlier load hid it. For example, reports of 10, 60 and 100 show it at 10 and
                // 60 and hide it at 100.
                MainActivity.this.progressBar.setVisibility(View.VISIBLE);
                MainActivity.this.progressBar.setProgress(progress);
                if (progress == 100) {
                    MainActivity.this.progressBar.setVisibility(View.GONE);
                }
            }
        });

        mySwipeRefreshLayout.setOnRefreshListener(                  //Обновление страницы при "перетягивании"
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The swipe spinner is stopped right after reload is requested, without
                        // waiting for the page. The progress bar shows the actual loading.
                        webView.reload();
                        mySwipeRefreshLayout.setRefreshing(false);
                    }
                }
        );


        webView.setOnKeyListener(new View.OnKeyListener()      // Событие нажатие кнопки назад, проверка канБэк и цепочкой Иф или если гоБэк
        {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back and forward keys move through the WebView history only when there is an
                // entry to go to. Returning false in every other case lets the activity handle the
                // key, so back on the first page leaves the screen.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else if ((keyCode == KeyEvent.KEYCODE_FORWARD) && webView.canGoForward()) {
                    webView.goForward();
                    return true;
                }
                return false;
            }
        });
        // При нажатии на ссылку с файлом, сразу начнется скачивание выбранного файла из ссылки в папку Загрузки с уведомлением на панели уведомлений

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The download runs in the system DownloadManager, not in the WebView. The user
                // agent header is passed along so the server sees the same client as the page
                // request.
                try {
                    Toast.makeText(MainActivity.this.getApplicationContext(), "Загрузка файла...", Toast.LENGTH_LONG).show();
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType(mimetype);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Загрузка файла");
                    // The file name is guessed from the URL, the Content-Disposition header and
                    // the MIME type, and the same name is used for the notification title.
                    String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                    request.allowScanningByMediaScanner();
                    // The notification stays visible while the download runs and after it
                    // completes.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // Saving to the shared Downloads folder can throw when storage permission is
                    // missing. The catch block below treats that as the first thing to check.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                } catch (Exception e) {
                    // Any failure checks write permission. Whether or not a rationale should be
                    // shown, both branches show the same toast and ask for permission with request
                    // code 110. The download is not restarted here.
                    if (ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(MainActivity.this.getBaseContext(), "Требуется разрешение на сохранение файлов", Toast.LENGTH_LONG).show();
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
                        } else {
                            Toast.makeText(MainActivity.this.getBaseContext(), "Требуется разрешение на сохранение файлов", Toast.LENGTH_LONG).show();

                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
                        }
                    } else {
                        // With the permission already granted, the failure has some other cause
                        // and only a general error toast is shown.
                        Toast.makeText(MainActivity.this.getBaseContext(), "Ошибка загрузки файла", Toast.LENGTH_LONG).show();
                    }


                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {                  //Перехват ошибки чтения данных сайта
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Cookies are saved after every finished page so that logins on the site persist
                // across restarts.
                flushCookies();
                CookieManager.getInstance().flush();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!isOwnSiteUrl(url)) {      // Любые не основные сайты открываем во внешнем браузере
                    Toast.makeText(MainActivity.this.getApplicationContext(), "Открываем ссылку...", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        // For example, a tel: link fails isOwnSiteUrl and is handed to the dialer.
                        // A scheme that no installed app handles throws ActivityNotFoundException,
                        // which only shows a toast.
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this.getApplicationContext(), "Нет приложения для открытия ссылки", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Returning true in both branches means the WebView never loads the URL
                    // itself, so own-site links are loaded here by hand.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (!isOwnSiteUrl(url)) {       // Любые не основные сайты открываем во внешнем браузере
                    Toast.makeText(MainActivity.this.getApplicationContext(), "Открываем ссылку...", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MainActivity.this.getApplicationContext(), "Нет приложения для открытия ссылки", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(MainActivity.this.getApplicationContext(), "Ошибка получения данных!", Toast.LENGTH_SHORT).show();
                webView.loadUrl("file:///android_asset/error_data.html");
            }

        });
    }
}
