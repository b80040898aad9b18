package au.com.welvavan.evie;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import au.com.welvavan.evie.Core.LayoutBuilder;
import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.TemplateActivity;

import com.crowdcomms.elements.R;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.distance.CurveFittedDistanceCalculator;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on the device stand-in (Robolectric) and performs the steps it is given, printing
 * the texts on the screen after each step and saving a picture of the screen at the end. Run by the
 * README's start command, not by the test run.
 *
 * Settings (system properties): steps (separated by ';'), serverUrl, content (a content file),
 * png (the picture's path, target/screen.png by default).
 *
 * Steps: open TEMPLATE MODULE (above the page on the screen) | tap TEXT (a text or a content description)
 * | item N (row N of the list or grid on the screen) | tapid ID | type ID TEXT | back | wait | refresh (pull to
 * refresh) | link TEXT (a link in the web page on the screen) | message JSON (a message from the page)
 * | install PACKAGE (an app on the device that takes shared text) | ble (Bluetooth LE on) |
 * beacon UUID MAJOR MINOR RSSI[, ...] (beacons ranged by the device) | scan TEXT (the device's QR
 * scanner reads a code) | location LAT LNG (the device's last known place) | grant PERMISSION |
 * pick (the device's image picker gives an image) | photo (the device's camera takes one) | hold TEXT
 * (a long press) | answer grant|deny (the user answers the app's permission request) | calendar (the
 * device gets a calendar that takes events)
 *
 * When the app opens one of its own activities, the runner shows it until the next back; back closes the
 * dialog on the screen first, as the device's Back button does.
 *
 * Web views load nothing here: the runner fetches their pages itself, prints their links, and tells
 * their clients when a page has finished.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {

    @Test
    public void run() throws Exception {
        TemplateActivity activity = start(System.getProperty("content"), System.getProperty("serverUrl"));
        print(activity, "start");
        String steps = System.getProperty("steps", "");
        // Each step is performed and then printed, so the output shows the screen after every
        // step; empty pieces, as from a trailing ';', are skipped.
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) continue;
            perform(activity, step.trim());
            print(activity, step.trim());
        }
        File png = new File(System.getProperty("png", "target/screen.png"));
        save(activity, png);
        System.out.println("screen saved to " + png.getAbsolutePath());
    }

    /**
     * Launches the app on the given content file and server, either of which may be null.
     */
    public static TemplateActivity start(String content, String serverUrl) throws Exception {
        // Drops an activity left open by an earlier start, so the pages are on the screen again.
        shown = null;
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Content and server are set before the activity is built and set up.
        if (content != null) db.load(new FileInputStream(content));
        if (serverUrl != null) db.baseUrl = serverUrl;
        TemplateActivity activity = Robolectric.buildActivity(TemplateActivity.class).setup().get();
        // Lets the first page's network and delayed work run before its web views are told they
        // have finished.
        settle(1000);
        finishPages(activity);
        return activity;
    }

    /**
     * A copy of the shipped content file that names the given server, with the given texts
     * replaced (pairs of text and replacement).
     */
    public static String content(String serverUrl, String... replace) throws Exception {
        // Every mention of the shipped file's local server address is pointed at the given server.
        String content = new String(Files.readAllBytes(new File("src/main/assets/content.json").toPath()),
                StandardCharsets.UTF_8).replace("http://127.0.0.1:8080/", serverUrl);
        // Pairs are applied in order, each to the result of the last; an odd count throws on the
        // missing replacement.
        for (int i = 0; i < replace.length; i += 2) content = content.replace(replace[i], replace[i + 1]);
        File file = File.createTempFile("content", ".json");
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    public static void perform(TemplateActivity activity, String step) throws Exception {
        // Only the first space splits, so the rest keeps its spaces, as type and message need.
        String[] words = step.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "open":
                String[] ids = rest.split(" ");
                int depth = activity.depthOf(activity.getSupportFragmentManager().findFragmentById(R.id.page_container));
                LayoutBuilder.navigate(activity, activity, Integer.parseInt(ids[0]), Integer.parseInt(ids[1]),
                        null, null, depth, 0);
                break;
            case "tap":
                View view = findText(root(activity), rest);
                if (view == null) throw new IllegalArgumentException("no text on the screen: " + rest);
                tap(view);
                break;
            case "item":
                AdapterView<?> rows = find(root(activity), AdapterView.class);
                // getChildAt counts only the rows on the screen, so N is made relative to the
                // first visible one; e.g. row 12 with row 10 at the top is child 2.
                View row = rows.getChildAt(Integer.parseInt(rest) - rows.getFirstVisiblePosition());
                if (row == null) throw new IllegalArgumentException("no row " + rest + " on the screen");
                tap(row);
                break;
            case "tapid":
                View target = findId(activity, rest);
                // A hidden view is refused, as a user couldn't tap it.
                if (!target.isShown()) throw new IllegalArgumentException(rest + " is not on the screen");
                target.performClick();
                break;
            case "type":
                String[] field = rest.split(" ", 2);
                ((EditText) findId(activity, field[0])).setText(field[1]);
                break;
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Same order as the device: an opened activity of the app closes first, then a
                // showing dialog, then the page itself goes back.
                if (shown != null) shown = null;
                else if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
                else activity.onBackPressed();
                break;
            case "scan":
                // Answers the activity the app started for a result as if the scanner had read the
                // code, given in SCAN_RESULT.
                Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
                shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", rest));
                break;
            case "pick":
            case "photo":
                Bitmap image = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
                // Different colours tell a picked image from a photo in the saved picture.
                image.eraseColor(words[0].equals("pick") ? 0xFF8E24AA : 0xFF00ACC1);
                Intent answer = new Intent();
                // The camera's answer carries the bitmap itself in data; the picker's carries a
                // file URI.
                if (words[0].equals("photo")) {
                    answer.putExtra("data", image);
                } else {
                    File picked = File.createTempFile("picked", ".png");
                    try (FileOutputStream out = new FileOutputStream(picked)) {
                        image.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    answer.setData(Uri.fromFile(picked));
                }
                Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
                shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, answer);
                break;
            case "hold":
                View held = findText(root(activity), rest);
                // A list row gets its long press through the list's item listener, with its
                // position; other views long-click themselves.
                if (held.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) held.getParent();
                    list.getOnItemLongClickListener().onItemLongClick(list, held, list.getPositionForView(held), 0);
                } else {
                    held.performLongClick();
                }
                break;
            case "answer":
                // The permission request goes out as an activity for a result; the answer carries
                // the same names with one result for each.
                Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
                String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                int[] results = new int[asked.length];
                Arrays.fill(results, rest.equals("grant") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                // Granting also records the permissions on the app, so later checks see them.
                if (rest.equals("grant")) shadowOf(activity.getApplication()).grantPermissions(asked);
                shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                break;
            case "calendar":
                ProviderInfo info = new ProviderInfo();
                info.authority = CalendarContract.AUTHORITY;
                // Registers the provider under the calendar authority, so the app's calendar
                // queries and inserts reach it; its onCreate empties the events.
                Robolectric.buildContentProvider(Calendar.class).create(info);
                break;
            case "location":
                String[] at = rest.split(" ");
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(at[0]));
                location.setLongitude(Double.parseDouble(at[1]));
                location.setTime(System.currentTimeMillis());
                LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                // The provider is enabled as well as given a last known place.
                shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
                shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
                break;
            case "grant":
                // Takes the name after android.permission., e.g. grant CAMERA.
                shadowOf(activity.getApplication()).grantPermissions("android.permission." + rest);
                break;
            case "wait":
                // Settles longer and returns early, skipping the settle and the check for a newly
                // opened activity below.
                settle(3000);
                finishPages(activity);
                return;
            case "refresh":
                SwipeRefreshLayout swipe = find(root(activity), SwipeRefreshLayout.class);
                // The listener has no getter, so it is read from the private field; setRefreshing
                // alone does not call it.
                Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
                listener.setAccessible(true);
                swipe.setRefreshing(true);
                ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
                break;
            case "link":
                WebView page = find(root(activity), WebView.class);
                String href = links(page).get(rest);
                if (href == null) throw new IllegalArgumentException("no link in the page: " + rest);
                // The client decides first, as with a real tap; only a link it doesn't take is
                // loaded.
                if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, href)) page.loadUrl(href);
                break;
            case "install":
                PackageInfo app = new PackageInfo();
                app.packageName = rest;
                // The package is installed and made to answer plain text shares, so a share from
                // the app can find it.
                shadowOf(activity.getPackageManager()).installPackage(app);
                ResolveInfo share = new ResolveInfo();
                share.activityInfo = new ActivityInfo();
                share.activityInfo.packageName = rest;
                share.activityInfo.name = rest + ".ShareActivity";
                shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                        new Intent(Intent.ACTION_SEND).setType("text/plain"), share);
                break;
            case "ble":
                shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
                break;
            case "beacon":
                // Set before the beacons are built, so their distances come from this curve and
                // the tx power given below.
                Beacon.setDistanceCalculator(new CurveFittedDistanceCalculator(0.42093, 6.9476, 0.54992));
                List<Beacon> beacons = new ArrayList<>();
                // Beacons are separated by commas, each given as UUID MAJOR MINOR RSSI.
                for (String b : rest.split(",")) {
                    String[] id = b.trim().split(" ");
                    beacons.add(new Beacon.Builder().setId1(id[0]).setId2(id[1]).setId3(id[2])
                            .setRssi(Integer.parseInt(id[3])).setTxPower(-59).build());
                }
                // Every ranging notifier of the app gets the same list, in a region that matches
                // any beacon.
                for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(activity).getRangingNotifiers()) {
                    notifier.didRangeBeaconsInRegion(beacons, new Region("all", null, null, null));
                }
                break;
            case "message":
                WebView sender = find(root(activity), WebView.class);
                // Built as the page's own link would be: the JSON URL-encoded after the prefix
                // WebMessageClient looks for.
                shadowOf(sender).getWebViewClient().shouldOverrideUrlLoading(sender,
                        "app://message?json=" + URLEncoder.encode(rest, "UTF-8"));
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
        settle(1000);
        finishPages(activity);
        // Only an activity of this app is shown; others, such as a share, stay queued for print to
        // list as [opens].
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
            // Taken off the queue here, so print doesn't list it again.
            shadowOf(activity).getNextStartedActivity();
            System.out.println("  [opens] " + next);
            // Built with the app's own intent, so its extras reach the activity.
            shown = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            settle(1000);
        }
    }

    /**
     * The last url each web view was told had finished, so each new load is reported once. Weak
     * keys let views of closed pages go.
     */
    private static final Map<WebView, String> finished = new WeakHashMap<>();
    /** The last http(s) page of each web view, which scripts the app runs in it don't replace. */
    private static final Map<WebView, String> pages = new WeakHashMap<>();

    /**
     * Tells the client of each web view on the screen that its page has finished loading.
     */
    static void finishPages(Activity activity) {
        for (WebView view : findAll(activity.getWindow().getDecorView(), WebView.class)) {
            String url = shadowOf(view).getLastLoadedUrl();
            // Only http(s) addresses count as the page; scripts and data loads leave the earlier
            // one.
            if (url != null && url.startsWith("http")) pages.put(view, url);
            if (url != null && !url.equals(finished.get(view))) {
                finished.put(view, url);
                shadowOf(view).getWebViewClient().onPageFinished(view, url);
            }
        }
        // Runs what the clients posted in answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The links of the web view's page (its last http(s) page, or the one it was given as data): their
     * texts and their addresses. A page whose host can't be reached has none.
     */
    static Map<String, String> links(WebView view) throws Exception {
        Map<String, String> links = new LinkedHashMap<>();
        // The page is fetched over the network each time its links are asked for.
        String url = pages.get(view);
        String html;
        if (url != null) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // An error page still gives its body, so its links are listed too.
                InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return links;
            }
        } else if (shadowOf(view).getLastLoadDataWithBaseURL() != null) {
            html = shadowOf(view).getLastLoadDataWithBaseURL().data;
        } else {
            return links;
        }
        // A pattern, not a parser: it needs "<a " with a space, a quoted href and a closing </a>.
        Matcher m = Pattern.compile("<a [^>]*href=[\"']([^\"']*)[\"'][^>]*>(.*?)</a>", Pattern.DOTALL).matcher(html);
        while (m.find()) {
            // An image is named by its alt text and other tags are dropped; e.g. <a href="/x"><img
            // alt="Home"></a> gives Home.
            String text = m.group(2).replaceAll("<img [^>]*alt=\"([^\"]*)\"[^>]*>", "$1").replaceAll("<[^>]*>", "");
            // Of links with the same text, the last one wins.
            links.put(unescape(text.trim()), unescape(m.group(1)));
        }
        return links;
    }

    static String unescape(String html) {
        // &amp; goes last, so &amp;lt; becomes &lt; and not <.
        return html.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&amp;", "&");
    }

    /**
     * The first in depth-first order; throws rather than returning null when none is visible.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        List<T> all = findAll(view, type);
        if (all.isEmpty()) throw new IllegalArgumentException("no " + type.getSimpleName() + " on the screen");
        return all.get(0);
    }

    public static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        // A hidden view is skipped with everything it holds, even children set visible.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(findAll(group.getChildAt(i), type));
        }
        return out;
    }

    /**
     * Taps the view: the first of it and its parents that takes taps, or the list row that holds it.
     */
    public static void tap(View view) {
        // Walks up below the root; taps nothing when neither a clickable view nor a list row is
        // met.
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.isClickable()) {
                v.performClick();
                return;
            }
            // A list row is tapped through its list, so the item listener gets its position and
            // id.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /**
     * Lets the main looper, its delayed messages and the background work (network, AsyncTasks)
     * run for the given time, on the device's clock and the real one alike.
     */
    public static void settle(long millis) throws InterruptedException {
        // Steps of 50 ms: the device clock moves on and the real thread sleeps, so delayed
        // messages come due while background threads get real time; 1000 ms is 20 steps.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Then runs whatever the last step posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The top window's view: the latest dialog that is showing, else the activity's.
     */
    /**
     * The device's calendar: one calendar, and the events that the app adds to it.
     */
    public static class Calendar extends ContentProvider {
        /**
         * Static, so the runner sees what the provider instance built by Robolectric got.
         */
        public static final List<ContentValues> events = new ArrayList<>();

        @Override
        public boolean onCreate() {
            events.clear();
            // Resets print's count too, so a new calendar's events are printed from its first.
            printedEvents = 0;
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Any query gets one calendar, with id 1.
            MatrixCursor calendars = new MatrixCursor(new String[]{CalendarContract.Calendars._ID});
            calendars.addRow(new Object[]{1L});
            return calendars;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            events.add(values);
            // Ids count from 1 in the order of insertion.
            return ContentUris.withAppendedId(uri, events.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Starts the server stand-in on a free port before a test, and stops it after.
     */
    public static class ServerRule extends ExternalResource {
        public StubServer server;

        @Override
        protected void before() throws Exception {
            // Port 0 takes a free port.
            server = StubServer.start(0, new File("stubs/server/data"));
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** An activity of the app's own that the app has opened, shown over the pages. */
    static Activity shown;

    /**
     * An opened activity of the app comes before any dialog, and a showing dialog before the
     * activity.
     */
    public static View root(Activity activity) {
        if (shown != null) return shown.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        return activity.getWindow().getDecorView();
    }

    public static View findId(Activity activity, String name) {
        Context context = activity;
        // The id is looked up by its resource name, so steps give names as in the layouts.
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        View view = root(activity).findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view with id " + name);
        return view;
    }

    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Matches the shown text or the content description exactly, case included.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (text.equals(String.valueOf(view.getContentDescription()))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth first; the first match wins.
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The texts of the visible text views, in screen order.
     */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }

    private static Toast lastToast;
    private static int printedEvents;

    static void print(Activity activity, String step) throws Exception {
        System.out.println("== " + step);
        // Texts of several lines are indented on each.
        for (String text : texts(root(activity))) System.out.println("  " + text.replace("\n", "\n  "));
        for (WebView page : findAll(root(activity), WebView.class)) {
            String url = shadowOf(page).getLastLoadedUrl();
            // A page given to the web view as data has no url.
            System.out.println("  [page] " + (url != null ? url : "(built by the app)"));
            for (String link : links(page).keySet()) System.out.println("  [link] " + link);
        }
        // Drains the started activities, so each is listed once.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("  [opens] " + started);
        }
        // Only events added since the last print are listed.
        for (; printedEvents < Calendar.events.size(); printedEvents++) {
            System.out.println("  [calendar] " + Calendar.events.get(printedEvents).getAsString(CalendarContract.Events.TITLE));
        }
        // Only a new toast is printed; the same one is not printed again.
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("  [toast] " + ShadowToast.getTextOfLatestToast());
        }
    }

    static void save(Activity activity, File png) throws Exception {
        View view = root(activity);
        // Sized by the root's layout; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // the first frame starts the views' animations; the second shows them ended
        view.draw(new Canvas(bitmap));
        for (View animated : findAll(view, View.class)) animated.clearAnimation();
        // Cleared before the second frame, so nothing of the first shows through.
        bitmap.eraseColor(0);
        view.draw(new Canvas(bitmap));
        // Makes the picture's folder, so a path in a new folder works.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
