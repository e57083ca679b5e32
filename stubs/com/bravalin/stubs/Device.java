package com.bravalin.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.bravalin.JSCallBack;
import com.bravalin.MainActivity;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in for the phone under Robolectric: storage, Wi-Fi, all-files access, the folder picker,
 * the documents provider and FileDownloader's service. It records, in order, every javascript:
 * URL the app loads and every activity it starts.
 */
public class Device {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /** The WebView's part: records each javascript: URL. Name it in @Config(shadows). */
    @Implements(WebView.class)
    public static class Web extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            if (url.startsWith("javascript:")) {
                events.add(url);
            }
            super.loadUrl(url, headers);
        }
    }

    /** Storage holds a copy of from (if given); Wi-Fi and all-files access are on; then MainActivity starts. */
    public static MainActivity start(File from) throws IOException {
        events.clear();
        Application app = RuntimeEnvironment.getApplication();
        if (from != null) {
            copy(from.toPath(), Environment.getExternalStorageDirectory().toPath());
        }
        // Robolectric gives each test a new storage folder: FileProvider must not keep the last one's roots
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        wifi(true);
        allFilesAccess(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        Robolectric.setupContentProvider(StorageDocumentsProvider.class, StorageDocumentsProvider.AUTHORITY);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // FileDownloader binds its service, which runs here in the app's process
        Intent intent = new Intent(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent).create().get().onBind(intent));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The JSCallBack that the activity registered on its WebView. */
    public static JSCallBack page(Activity activity) {
        return (JSCallBack) shadowOf(webView(activity)).getJavascriptInterface("JSCallBack");
    }

    public static WebView webView(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static void wifi(boolean on) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static void allFilesAccess(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), on ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /**
     * Runs the main looper and lets background work go on until the app's own threads (plain
     * new Thread, named Thread-N) have ended and nothing new happened for a second (30 s at most).
     */
    public static void settle(Activity activity) throws InterruptedException {
        await(activity, null);
    }

    /** Like settle, but returns as soon as an event holds expected; false if none did within 30 s. */
    public static boolean await(Activity activity, String expected) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000, quiet = System.currentTimeMillis();
        int seen = -1;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent intent;
            while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
                events.add("start " + intent.getAction() + " " + intent.getData() + " " + intent.getType());
                if (Intent.ACTION_OPEN_DOCUMENT_TREE.equals(intent.getAction())) {
                    // the user picks the folder offered
                    shadowOf(activity).receiveResult(intent, Activity.RESULT_OK,
                            new Intent().setData(intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI)));
                }
            }
            synchronized (events) {
                if (expected != null && events.stream().anyMatch(e -> e.contains(expected))) {
                    return true;
                }
            }
            if (events.size() != seen || Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().matches("Thread-\\d+"))) {
                seen = events.size();
                quiet = System.currentTimeMillis();
            } else if (expected == null && System.currentTimeMillis() - quiet > 1000) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Path and size of each file under the storage root. */
    public static List<String> tree() throws IOException {
        Path root = Environment.getExternalStorageDirectory().toPath();
        List<String> lines = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(Files::isRegularFile).sorted().forEach(p -> lines.add(root.relativize(p) + " " + p.toFile().length()));
        }
        return lines;
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target);
                }
            }
        }
    }
}
