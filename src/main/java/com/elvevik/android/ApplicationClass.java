/*
 * Sets up process-wide state when the application starts and hands it out through static fields
 * and methods: the application context, a main-thread handler that shows message objects as
 * toasts, one custom toast, the general image loader, disk image caches sized from preferences, a
 * Mixpanel client, cached lists of share and edit apps, tutorial counters in the default
 * SharedPreferences, and a persisted set of sprite IDs. onCreate must run before the static
 * helpers, since most of them read applicationContext, toast or textFromToast, which are set
 * there. Activities bracket their lifetime with registerActivity and unregisterActivity; the first
 * registration creates the Mixpanel client, and emptying the registry flushes it and closes the
 * DAO. Cache sizes flow from preferences into the static size fields, which each lazy cache getter
 * reads when it builds its cache; updateCacheSizes rewrites those fields and drops the caches so
 * the getters rebuild them.
 */
package com.elvevik.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.apptentive.android.sdk.Apptentive;
import com.elvevik.android.cache.SimpleCache;
import com.elvevik.android.commons.popup.AplicationListItem;
import com.elvevik.android.commons.popup.PopupMenu;
import com.elvevik.android.disk.cache.DiskLruImageCache;
import com.elvevik.android.model.dao.AlbumPhotoDataDao;
import com.elvevik.android.model.dao.impl.DatabaseDataImplementation;
import com.elvevik.android.thumbnails.ThumbnailProvider;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Lets lint accept API-level calls such as Display.getSize, which getDisplaySize guards with an
 * SDK_INT check.
 */
@SuppressLint("NewApi")
public class ApplicationClass extends Application {

    private static final String TAG = "ApplicationClass";

    /**
     * Preference key read by getValueForABtest.
     */
    private static final String KEY_FOR_AB_TEST_VALUE = "ABtestValue";

    /**
     * Assigned first in onCreate; every static helper below depends on it being set.
     */
    public static Context applicationContext;
    /**
     * Initialised in onCreate with the general configuration; onLowMemory clears its memory cache.
     */
    public static ImageLoader generalImageLoader;
    private DisplayImageOptions optionsForSmallAndBig;
    private DisplayImageOptions optionsForGeneral;
    /**
     * One quarter of the screen width in pixels, computed in onCreate, e.g. 1080 px wide gives
     * 270.
     */
    private int smallImageSize = 0;
    public static final int MINI_KIND = 1;
    public static DiskLruImageCache dlicMini;
    private static final String unicForMini = "unicThisMusBeMiniRejsnu";

    private static int sizeOfOneMiniPhotoInKB = 0;
    private static final int quantityOfMemoryToReleaseInKB = (1024 * 2); // 2MB

    /**
     * Taken from DatabaseDataImplementation in onCreate and closed by unregisterActivity once no
     * registered activities remain.
     */
    public static AlbumPhotoDataDao albumDataDao;

    /**
     * Built in onCreate, so its messages are handled on the main thread; other threads reach
     * showToast through it via getHandler.
     */
    private static Handler mainThreadHandler;

    /**
     * A single Toast reused for every message; textFromToast is the message view inside its custom
     * layout, so showToast only swaps the text and shows it again.
     */
    public static Toast toast;
    private static TextView textFromToast;

    /**
     * Percent of the VM's maximum heap given to SimpleCache: with a 64 MB heap, 5 * 67108864 / 100
     * = 3355443 bytes.
     */
    public static final int SIMPLE_CACHE_MAX_MEMORY_PROC = 5;
    static SimpleCache mSimpleCache;

    public static final String DISK_THUMBNAIL_CACHE_NAME = "8thumbs";
    public static final int DISK_THUMBNAIL_CACHE_MIN_SIZE = 5120 * 1024;   //5MB
    public static final int DISK_THUMBNAIL_CACHE_SIZE = 30720 * 1024;      //30MB

    public static final String DISK_BIG_THUMBNAIL_CACHE_NAME = "8base";
    public static final int DISK_BIG_THUMBNAIL_CACHE_MIN_SIZE = 5120 * 1024;   //5MB
    public static final int DISK_BIG_THUMBNAIL_CACHE_SIZE = 30720 * 1024;      //30MB

    public static final String DISK_MISIC_CACHE_NAME = "8big";
    public static final int DISK_MISIC_CACHE_MIN_SIZE = 2048 * 1024;    //2MB
    public static final int DISK_MISIC_CACHE_SIZE = 10240 * 1024;       //10MB

    /**
     * Current byte limits for the three disk caches; they start at the defaults, are replaced from
     * preferences or by updateCacheSizes, and only take effect when a lazy getter next builds its
     * cache.
     */
    static int disk_thumbnail_cache_size = DISK_THUMBNAIL_CACHE_SIZE;
    static int disk_big_thumbnail_cache_size = DISK_BIG_THUMBNAIL_CACHE_SIZE;
    static int disk_misic_cache_size = DISK_MISIC_CACHE_SIZE;

    /**
     * Created on first use by their getters; they are null before that and again right after
     * updateCacheSizes.
     */
    static DiskLruImageCache thumbnailCache;
    static DiskLruImageCache thumbnailBigImageCache;
    static DiskLruImageCache misicImageCache;

    /**
     * Built lazily by getMixpaneApi; mixpanelEmail starts empty and onCreate replaces it with the
     * device ID, since nothing else in this class assigns it.
     */
    private static MixpanelAPI mMixpanel;
    private static String mixpanelIdentifier = "";
    private static String mixpanelEmail = "";

    /**
     * Holds the timer of the latest showToast call, which keeps re-showing the toast.
     */
    private static CountDownTimer myTimer = null;

    /**
     * One Point reused by getDisplaySize; on API 13 and later callers receive this same object,
     * refreshed on every call.
     */
    private static Point displaySize = null;

    /**
     * Weak references keep the registry from holding activities in memory; the set is null until
     * the first registerActivity call.
     */
    private static HashSet<WeakReference<Activity>> registerdActivitys = null;

    /**
     * Built on first request and never reset, so apps installed later in the same process do not
     * show up.
     */
    private static AplicationListItem[] sharingAplicationsSingle = null;
    private static AplicationListItem[] sharingAplicationsMultiple = null;
    private static AplicationListItem[] editAplications = null;

    /**
     * Name of a file in the app's private storage that holds a serialized HashSet of sprite IDs;
     * mSpriteInfoSheet is loaded from it in onCreate.
     */
    public static final String SPRITE_INFO_SHEET_FILENAME = "sprite_info_sheet.obj";
    public static HashSet<Integer> mSpriteInfoSheet = null;

    /**
     * Preference keys for each guide's remaining display count; reduceCounterForTutorial resets
     * them to 3 and displayFlipGuide counts them down.
     */
    public static final String FLIP_GUIDE_ALBUM_HORIZONTAl = "flip_guide_album_horizontal";
    public static final String FLIP_GUIDE_ALBUM_VERTICAL = "flip_guide_album_vertical";
    public static final String FLIP_GUIDE_ONE_PHOTO_HORIZONTAL = "flip_guide_one_photo_horizontal";
    public static final String FLIP_GUIDE_ONE_PHOTO_VERTICAL = "flip_guide_one_photo_vertical";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, since the steps below and the static helpers they call read
        // applicationContext.
        applicationContext = getApplicationContext();
        LauncherActivity.loadNames(this);

        albumDataDao = DatabaseDataImplementation.getSingelton();
        // The no-argument Handler binds to the looper of the creating thread, which is the main
        // thread here; a null msg.obj is shown as the text "null" because of the string
        // concatenation.
        mainThreadHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                showToast("" + msg.obj, 4500);
            }
        };

        // Runs before any lazy cache getter, so caches are built with the sizes saved in
        // preferences.
        updateCacheSizesFromSettings();

        mSpriteInfoSheet = loadSpriteSheet();

        /**
         * When counter expierd tutorial will stop appear
         */
        reduceCounterForTutorial();

        // Uses the system display metrics, i.e. the full screen size in pixels rather than a
        // window size.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenheight = metrics.heightPixels;

        smallImageSize = screenWidth / 4;

        // Directory for the small-image disc cache used by configSmallAndBig; created if it does
        // not exist yet.
        File smallCache = new File(applicationContext.getExternalFilesDir(null) + "/" + "smallCache");
        if (!smallCache.exists()) {
            smallCache.mkdirs();
        }

        // The toast is centered, and its layout is inflated once so later calls only change the
        // message text.
        toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast, null);
        textFromToast = (TextView) layout.findViewById(R.id.message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);

        // White placeholder while loading, for an empty URI and on failure; RGB_565 stores 2 bytes
        // per pixel, half of ARGB_8888.
        optionsForSmallAndBig = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.white)
                .showImageForEmptyUri(R.drawable.white)
                .showImageOnFail(R.drawable.white)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Unlike the small/big options, no stub is shown while loading and nothing is written to
        // the disc cache.
        optionsForGeneral = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.white)
                .showImageOnFail(R.drawable.white)
                .cacheInMemory(true)
                .cacheOnDisc(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Memory and disc entries are capped at smallImageSize square; LIFO with three threads
        // starts the most recent requests first.
        ImageLoaderConfiguration configSmallAndBig = new ImageLoaderConfiguration
                .Builder(applicationContext)
                .memoryCacheExtraOptions(smallImageSize, smallImageSize)
                .discCacheExtraOptions(smallImageSize, smallImageSize, Bitmap.CompressFormat.PNG, 75, null)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(3)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCache(new UnlimitedDiscCache(smallCache))
                .defaultDisplayImageOptions(optionsForSmallAndBig)
                .build();

        // Two worker threads, LIFO order, and the general display options as default.
        ImageLoaderConfiguration configGeneral = new ImageLoaderConfiguration
                .Builder(applicationContext)
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(2)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(optionsForGeneral)
                .build();
        // ImageLoader is a process-wide singleton, initialised here with the general
        // configuration.
        generalImageLoader = ImageLoader.getInstance();
        generalImageLoader.init(configGeneral);

        // ANDROID_ID identifies the device to Mixpanel; because mixpanelEmail is still empty at
        // this point, it becomes the same ID.
        mixpanelIdentifier = Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (mixpanelEmail == null || mixpanelEmail.equals(""))
            mixpanelEmail = mixpanelIdentifier;
    }

    /**
     * Notification for show new features that are under developing.
     */
    public static void showToast() {
        // Two-argument overload with a fixed message and 3.5 seconds.
        showToast("Not implemented yet, come back soon!", 3500);
    }

    /**
     * Notification for show new features that are under developing.
     */
    public static void showToast(String text) {
        // Shows the given text for 3.5 seconds through the timed overload.
        showToast(text, 3500);
    }

    /**
     * Custom handler that can be used from other threads to send and receive
     * messages from main thread.
     *
     * @return
     */
    public static Handler getHandler() {
        return mainThreadHandler;
    }

    /**
     * Notification for show new features that are under developing.
     */
    public static void showToast(String text, final int toastDuratioInMiliSeconds) {
        // Touches views and starts a CountDownTimer, so it has to run on the main thread; other
        // threads post to getHandler instead.
        textFromToast.setText(text);
        toast.show();
        // The last show made in onFinish stays up for roughly one short toast length, so that much
        // is subtracted from the timer: 4500 ms runs a 2500 ms timer that re-shows about every
        // second, then once more at the end, for about 4.5 seconds in total.
        final int extensionTime = 2000;
        myTimer = new CountDownTimer(toastDuratioInMiliSeconds - extensionTime, 1000) {
            public void onTick(long millisUntilFinished) {
                toast.show();
            }

            public void onFinish() {
                toast.show();
            }
        };
        myTimer.start();
    }

    /**
     * The A/B test value stored under KEY_FOR_AB_TEST_VALUE; -1 (no end-of-album page) when none
     * is stored.
     */
    public static int getValueForABtest() {
        final int def = -1;
        return PreferenceManager.getDefaultSharedPreferences(applicationContext).getInt(KEY_FOR_AB_TEST_VALUE, def);
    }

    @Override
    public void onLowMemory() {
        // Only the general loader's memory cache is released; the disk caches and SimpleCache are
        // left as they are.
        generalImageLoader.clearMemoryCache();
    }

    public static SimpleCache getSimpleCache() {
        // Built once on first call with a byte limit of SIMPLE_CACHE_MAX_MEMORY_PROC percent of
        // the maximum heap.
        if (mSimpleCache == null) {
            long maxMem = Runtime.getRuntime().maxMemory();
            Log.i("8memo", "Android allocated memory: " + maxMem);
            mSimpleCache = new SimpleCache(applicationContext, SIMPLE_CACHE_MAX_MEMORY_PROC * maxMem / 100);
        }
        return mSimpleCache;
    }

    public static float convertDpToPixel(float dp) {
        Resources resources = applicationContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 is the pixels-per-dp factor: at 480 dpi, 10 dp becomes 30 px.
        return dp * (metrics.densityDpi / 160f);
    }

    public static float convertPixelsToDp(float px) {
        Resources resources = applicationContext.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: at 480 dpi, 30 px becomes 10 dp.
        return px / (metrics.densityDpi / 160f);
    }

    public static Point getDisplaySize() {
        if (displaySize == null) {
            displaySize = new Point();
        }

        // Queried on every call, so a rotation or display change is reflected in the result.
        WindowManager wm = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= 13) {
            display.getSize(displaySize);
        } else {
            // Before API 13 only the older width/height getters exist, so a new Point replaces the
            // shared one.
            displaySize = new Point(display.getWidth(), display.getHeight());
        }

        return displaySize;
    }

    public static MixpanelAPI getMixpaneApi() {
        // First call creates the client and sets the people profile; later calls return the same
        // instance.
        if (mMixpanel == null) {
            mMixpanel = MixpanelAPI.getInstance(applicationContext, "YOUR_MIXPANEL_TOKEN");

            MixpanelAPI.People people = mMixpanel.getPeople();
            // The profile is keyed by mixpanelEmail, which onCreate sets to the device ID.
            people.identify(mixpanelEmail);
            people.set("$email", mixpanelEmail);
            people.set("$uniqueId", mixpanelIdentifier);
            try {
                PackageInfo pInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
                String versionName = pInfo.versionName;
                int versionCode = pInfo.versionCode;
                Log.d("setting", "version name: " + versionName + " version code: " + versionCode);
                people.set("versionName", versionName);
                people.set("versionCode", versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            people.initPushHandling("YOUR_PUSH_SENDER_ID");

            try {
                // Super properties are attached to every event tracked afterwards; a failure
                // building or registering them is ignored.
                JSONObject props = new JSONObject();
                props.put("$uniqueId", mixpanelIdentifier);
                mMixpanel.registerSuperProperties(props);
            } catch (Exception e) {
            }
        }
        return mMixpanel;
    }

    public static void registerActivity(Activity activity) {
        // Apptentive is told about every start, while the registry below only drives the Mixpanel
        // and DAO lifecycle.
        Apptentive.onStart(activity);

        // The first registration creates both the set and the Mixpanel client, so
        // unregisterActivity can rely on both existing.
        if (registerdActivitys == null) {
            registerdActivitys = new HashSet<WeakReference<Activity>>();

            getMixpaneApi();
        }
        // WeakReference uses identity equality, so registering the same activity twice adds two
        // entries.
        registerdActivitys.add(new WeakReference<Activity>(activity));
    }

    public static void unregisterActivity(Activity activity) {
        Apptentive.onStop(activity);

        registerdActivitys.remove(activity);

        // Finds the reference to this activity and removes it, then breaks at once so the for-each
        // iterator is not advanced after the set changed; references that were already cleared are
        // skipped and stay in the set.
        for (WeakReference<Activity> ref : registerdActivitys) {
            if (ref.get() == null)
                continue;
            if (ref.get() == activity) {
                registerdActivitys.remove(ref);
                break;
            }
        }
        // When no entries remain, queued Mixpanel events are sent and the shared DAO is closed.
        if (registerdActivitys.size() == 0) {
            mMixpanel.flush();
            albumDataDao.close();
        }
    }

    /**
     * Returns list of apps capable of sharing images.
     *
     * @param numberOfPhotos number of photos to be shared
     * @return list of app
     */
    public static AplicationListItem[] getSharingApps(int numberOfPhotos) {

        String action;
        AplicationListItem[] returnedArray = null;

        // Exactly one photo uses ACTION_SEND; any other count, including zero, uses
        // ACTION_SEND_MULTIPLE, and each kind has its own cached array.
        if (numberOfPhotos == 1) {
            if (sharingAplicationsSingle == null) {


                action = Intent.ACTION_SEND; //For single photo
                Intent intent = new Intent(action);
                intent.setType("image/*");

                PackageManager pm = getContext().getPackageManager();
                List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

                sharingAplicationsSingle = new AplicationListItem[list.size()];
                int i = 0;
                for (ResolveInfo info : list) {

                    String context = info.activityInfo.packageName;
                    String name = info.activityInfo.name;
                    CharSequence label = info.loadLabel(pm);
                    Drawable icon = info.loadIcon(pm);
                    sharingAplicationsSingle[i++] = new AplicationListItem(label.toString(), icon, context, name);
                }

                // Moves preferred apps to the front in list order: for each preferred name, the
                // first item at or after start whose name contains it, ignoring case in the
                // current locale, is swapped into start. E.g. [A, MailApp, ChatApp] with
                // preferences Chat then Mail becomes [ChatApp, A, MailApp] and then [ChatApp,
                // MailApp, A].
                String[] orderList = {"Facebook", "Twitter", "Instagram", "Gmail", "Dropbox", "Google+", "Snapchat"};
                Locale def = getContext().getResources().getConfiguration().locale;
                int start = 0;
                for (String s : orderList) {
                    for (int j = start; j < sharingAplicationsSingle.length; j++) {
                        AplicationListItem cur = sharingAplicationsSingle[j];
                        if (cur.name.toLowerCase(def).indexOf(s.toLowerCase(def)) != -1) {
                            AplicationListItem f = sharingAplicationsSingle[start];
                            sharingAplicationsSingle[start] = cur;
                            sharingAplicationsSingle[j] = f;
                            start++;
                            break;
                        }
                    }
                }
            }
            returnedArray = sharingAplicationsSingle;
        } else {
            if (sharingAplicationsMultiple == null) {


                // Same build-and-reorder steps as the single-photo branch, applied to
                // ACTION_SEND_MULTIPLE.
                action = Intent.ACTION_SEND_MULTIPLE; //For multiple photos
                Intent intent = new Intent(action);
                intent.setType("image/*");

                PackageManager pm = getContext().getPackageManager();
                List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

                sharingAplicationsMultiple = new AplicationListItem[list.size()];
                int i = 0;
                for (ResolveInfo info : list) {

                    String context = info.activityInfo.packageName;
                    String name = info.activityInfo.name;
                    CharSequence label = info.loadLabel(pm);
                    Drawable icon = info.loadIcon(pm);
                    sharingAplicationsMultiple[i++] = new AplicationListItem(label.toString(), icon, context, name);
                }

                String[] orderList = {"Facebook", "Twitter", "Instagram", "Gmail", "Dropbox", "Google+", "Snapchat"};
                Locale def = getContext().getResources().getConfiguration().locale;
                int start = 0;
                for (String s : orderList) {
                    for (int j = start; j < sharingAplicationsMultiple.length; j++) {
                        AplicationListItem cur = sharingAplicationsMultiple[j];
                        if (cur.name.toLowerCase(def).indexOf(s.toLowerCase(def)) != -1) {
                            AplicationListItem f = sharingAplicationsMultiple[start];
                            sharingAplicationsMultiple[start] = cur;
                            sharingAplicationsMultiple[j] = f;
                            start++;
                            break;
                        }
                    }
                }
            }
            returnedArray = sharingAplicationsMultiple;
        }
        return returnedArray;

    }

    /**
     * Array with all apps that can handler "edit" intent, mostley these are image editor apps
     *
     * @return list of app
     */
    public static AplicationListItem[] getEditApps() {
        if (editAplications == null) {

            // Edit apps are queried once per process and keep the package manager's order, with no
            // preferred-name sorting.
            String action = Intent.ACTION_EDIT;
            Intent intent = new Intent(action);
            intent.setType("image/*");
            PackageManager pm = getContext().getPackageManager();
            List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
            editAplications = new AplicationListItem[list.size()];
            int i = 0;
            for (ResolveInfo info : list) {
                String context = info.activityInfo.packageName;
                String name = info.activityInfo.name;
                CharSequence label = info.loadLabel(pm);
                Drawable icon = info.loadIcon(pm);
                editAplications[i++] = new AplicationListItem(label.toString(), icon, context, name);
            }
        }
        return editAplications;
    }

    /**
     * Return shrinked share popup menu with sharing applications listed
     *
     * @param context Activity from witch it is called
     * @param anchor  Anchor view to witch popup menu will be attached
     * @return
     */
    public static PopupMenu getSharingPopUpMenuShrinked(Context context, View anchor, int numPhotos) {

        // Item ids equal indexes into getSharingApps(numPhotos), so a click handler can map an id
        // back to its app.
        PopupMenu pop = new PopupMenu(context, anchor, true, true);

        AplicationListItem[] tmp = getSharingApps(numPhotos);
        int i;

        // Shows at most the first three apps; with more than four in total, a "more..." item with
        // id 745 takes the remaining space, otherwise the rest are added. E.g. 4 apps show all 4,
        // while 5 apps show 3 plus "more...".
        for (i = 0; i < tmp.length && i < 3; i++) {
            MenuItem t = pop.getMenu().add(0, i, i, tmp[i].toString());
            t.setIcon(tmp[i].icon);
        }
        if (tmp.length > 4) {
            pop.getMenu().add(0, 745, 745, "more...");

        } else {
            for (; i < tmp.length; i++) {
                MenuItem t = pop.getMenu().add(0, i, i, tmp[i].toString());
                t.setIcon(tmp[i].icon);
            }
        }
        return pop;
    }

    /**
     * Return full size share popup menu with all sharing applications listed
     *
     * @param context Activity from witch it is called.
     * @param anchor  Anchor view to witch popup menu will be attached
     * @return
     */
    public static PopupMenu getSharingPopUpMenuAll(Context context, View anchor, int numPhotos) {

        AplicationListItem[] tmp = getSharingApps(numPhotos);

        PopupMenu pop = new PopupMenu(context, anchor, true, true);
        // Lists every sharing app, with each item id equal to its array index.
        for (int i = 0; i < tmp.length; i++) {
            MenuItem t = pop.getMenu().add(0, i, i, tmp[i].toString());
            t.setIcon(tmp[i].icon);
        }
        return pop;
    }


    public static DiskLruImageCache getMisicImageCache() {
        // The size limit is read only here, so a later change to disk_misic_cache_size applies
        // only after updateCacheSizes drops this instance.
        if (misicImageCache == null) {
            misicImageCache = new DiskLruImageCache(applicationContext,
                    ApplicationClass.DISK_MISIC_CACHE_NAME, disk_misic_cache_size,
                    Bitmap.CompressFormat.JPEG, 90);
        }
        return misicImageCache;
    }

    public static DiskLruImageCache getThumbnailBigImageCache() {
        if (thumbnailBigImageCache == null) {
            // Built on first use with the current big-thumbnail size, JPEG at quality 90.
            thumbnailBigImageCache = new DiskLruImageCache(applicationContext,
                    ApplicationClass.DISK_BIG_THUMBNAIL_CACHE_NAME, disk_big_thumbnail_cache_size,
                    Bitmap.CompressFormat.JPEG, 90, true);
        }
        return thumbnailBigImageCache;
    }

    public static DiskLruImageCache getThumbnailImageCache() {
        if (thumbnailCache == null) {
            // Built on first use with the current thumbnail size, JPEG at quality 90.
            thumbnailCache = new DiskLruImageCache(applicationContext,
                    ApplicationClass.DISK_THUMBNAIL_CACHE_NAME, disk_thumbnail_cache_size,
                    Bitmap.CompressFormat.JPEG, 90, true);
        }
        return thumbnailCache;
    }

    public static Context getContext() {
        return applicationContext;
    }

    private static final String startUpCounterForTutorial = "startUpCounterForTutorial";

    /**
     * Updates counter for tutorials and tips, after counter stops tutorial will stop showing.
     * Default number is 3
     */
    private static void reduceCounterForTutorial() {
        // The counter is stored under "startUpCounter" and starts at 3 when absent.
        final int defValue = 3;
        if (applicationContext != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            if (sharedPreferences != null) {
                int num_starts = sharedPreferences.getInt("startUpCounter", defValue);
                // Each launch decrements the counter and resets all four flip-guide counts to 3
                // until the counter reaches zero. Because onCreate decrements before any check,
                // stealDisplayTutorial sees 2 and 1 on the first two launches (true) and 0 from
                // the third on (false).
                if (num_starts > 0) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("startUpCounter", (num_starts - 1));

                    editor.putInt(ApplicationClass.FLIP_GUIDE_ALBUM_VERTICAL, defValue);
                    editor.putInt(ApplicationClass.FLIP_GUIDE_ALBUM_HORIZONTAl, defValue);
                    editor.putInt(ApplicationClass.FLIP_GUIDE_ONE_PHOTO_VERTICAL, defValue);
                    editor.putInt(ApplicationClass.FLIP_GUIDE_ONE_PHOTO_HORIZONTAL, defValue);
                    // commit writes synchronously, so the new count is in place before any
                    // tutorial check in the same launch.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Return true if there are still number of tutorials left
     */
    static boolean stealDisplayTutorial() {
        final int defValue = 3;
        if (applicationContext != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            if (sharedPreferences != null) {
                // Reads the same key and default that reduceCounterForTutorial uses.
                int num_starts = sharedPreferences.getInt("startUpCounter", defValue);
                if (num_starts > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isConnectedToNetwork() {
        ConnectivityManager cm = (ConnectivityManager) applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // True whenever the system reports an active network, without querying its connected
        // state.
        return (cm != null) && (cm.getActiveNetworkInfo() != null);
    }

    /**
     * @param flipGuideId key that is defined in this class.
     * @return true for display animation, false do not display animation.
     */
    public static boolean displayFlipGuide(String flipGuideId, boolean reduceCount) {
        final int defValue = 3;
        // Guides are shown only while the startup counter is above zero.
        if (stealDisplayTutorial() && (applicationContext != null)) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            if (sharedPreferences != null) {
                int num_displayed = sharedPreferences.getInt(flipGuideId, defValue);
                if (num_displayed > 0) {
                    // With reduceCount set, each call uses up one display: starting from 3, three
                    // such calls return true and the fourth returns false, until the next launch
                    // resets the count.
                    if (reduceCount) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt(flipGuideId, (num_displayed - 1));
                        editor.commit();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param flipGuideId key that is defined in this class.
     * @return true for hide, false for default
     */
    public static boolean hideFlipGuide(String flipGuideId) {
        final int defValue = 3;
        // Once the startup counter reaches zero this returns false even when the guide's count is
        // zero.
        if (stealDisplayTutorial() && (applicationContext != null)) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
            if (sharedPreferences != null) {
                int num_displayed = sharedPreferences.getInt(flipGuideId, defValue);
                // Only an exactly zero count hides the guide; an absent key reads as 3.
                if (num_displayed == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Failed loads leave the view's scale type unchanged; the view must be an ImageView or
            // the cast throws.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    }

    /**
     * loads obj with list of sprite sheets that have thumbnail.
     *
     * @return
     */
    public static HashSet<Integer> loadSpriteSheet() {
        HashSet<Integer> sl = null;
        FileInputStream fos = null;
        try {
            // A missing file is the normal first-run case and yields an empty set, as any other
            // read or cast failure does after being logged.
            fos = getContext().openFileInput(SPRITE_INFO_SHEET_FILENAME);
            ObjectInputStream is = new ObjectInputStream(fos);
            sl = (HashSet<Integer>) is.readObject();
            // Closing the object stream on success also closes the file stream; the finally block
            // closes it when reading fails first.
            is.close();
        } catch (FileNotFoundException e) {
            sl = new HashSet<Integer>();
        } catch (Exception e) {
            Log.e(TAG, "There was an error while loading Sprite info sheet, data will be reset.");
            sl = new HashSet<Integer>();
        } finally {
            closeQuietly(fos);
        }
        return sl;
    }

    /**
     * @param ss
     * @return true for success and false for error
     */
    public static boolean saveSpriteSheet(HashSet<Integer> ss) {
        boolean success = false;
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces the whole file with the given set each time.
            fos = getContext().openFileOutput(SPRITE_INFO_SHEET_FILENAME,
                    Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(ss);
            os.close();
            // Set only after the write and close both succeed; any exception is logged and leaves
            // false.
            success = true;
        } catch (Exception e) {
            Log.e(TAG, "There was an error while storing Sprite info sheet, no new data written.");
        } finally {
            closeQuietly(fos);
        }
        return success;
    }

    private static void closeQuietly(java.io.Closeable stream) {
        try {
            // Accepts null, and a failing close is ignored so cleanup never throws.
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
        }
    }

    public static void storeSpriteInfo(Integer sprite, HashSet<Integer> ss) {
        // Locking on the set serialises this with hasSpriteInfoKey on the same set; each call
        // rewrites the full file on the calling thread, even when the ID was already present.
        synchronized (ss) {
            ss.add(sprite);
            saveSpriteSheet(ss);
        }
    }

    public static boolean hasSpriteInfoKey(Integer sprite, HashSet<Integer> ss) {
        synchronized (ss) {
            return ss.contains(sprite);
        }
    }

    protected void updateCacheSizesFromSettings() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        SharedPreferences.Editor editor = preferences.edit();
        // For each setting, a saved value replaces the static default; a missing one is written
        // with the current default so later reads find it.
        if (preferences.contains("disk_thumbnail_cache_size")) {
            disk_thumbnail_cache_size = preferences.getInt("disk_thumbnail_cache_size", disk_thumbnail_cache_size);
        } else {
            editor.putInt("disk_thumbnail_cache_size", disk_thumbnail_cache_size);
        }

        if (preferences.contains("disk_big_thumbnail_cache_size")) {
            disk_big_thumbnail_cache_size = preferences.getInt("disk_big_thumbnail_cache_size", disk_big_thumbnail_cache_size);
        } else {
            editor.putInt("disk_big_thumbnail_cache_size", disk_big_thumbnail_cache_size);
        }

        if (preferences.contains("disk_misic_cache_size")) {
            disk_misic_cache_size = preferences.getInt("disk_misic_cache_size", disk_misic_cache_size);
        } else {
            editor.putInt("disk_misic_cache_size", disk_misic_cache_size);
        }

        if (preferences.contains("thumbnail_use_sprites")) {
            ThumbnailProvider.USE_SPRITES = preferences.getBoolean("thumbnail_use_sprites", true);
        } else {
            // When the key is missing, true is saved while ThumbnailProvider.USE_SPRITES is left
            // as it stands.
            editor.putBoolean("thumbnail_use_sprites", true);
        }

        // All missing defaults are written in one synchronous commit.
        editor.commit();
    }

    public static void updateCacheSizes(int disk_thumbnail_cache_size, int disk_misic_cache_size) {
        // The thumbnail budget is split evenly between the small and big caches: 20971520 bytes
        // gives 10485760 each, and an odd size loses its last byte.
        ApplicationClass.disk_thumbnail_cache_size = disk_thumbnail_cache_size / 2;
        ApplicationClass.disk_big_thumbnail_cache_size = disk_thumbnail_cache_size / 2;
        ApplicationClass.disk_misic_cache_size = disk_misic_cache_size;

        // All three caches must already exist, since they are used without a null check; their
        // contents are cleared before the references are dropped.
        misicImageCache.clearCache();
        thumbnailBigImageCache.clearCache();
        thumbnailCache.clearCache();

        // Dropping the instances makes the lazy getters rebuild each cache with the new size on
        // next use.
        thumbnailCache = null;
        thumbnailBigImageCache = null;
        misicImageCache = null;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("disk_thumbnail_cache_size", ApplicationClass.disk_thumbnail_cache_size);
        editor.putInt("disk_big_thumbnail_cache_size", ApplicationClass.disk_big_thumbnail_cache_size);
        editor.putInt("disk_misic_cache_size", ApplicationClass.disk_misic_cache_size);
        // USE_SPRITES is saved with its current value together with the new sizes.
        editor.putBoolean("thumbnail_use_sprites", ThumbnailProvider.USE_SPRITES);
        editor.commit();
    }

    public static int getSmallCacheSize() {
        return disk_thumbnail_cache_size;
    }

    public static int getBigCacheSize() {
        return disk_big_thumbnail_cache_size;
    }

    public static int getMisicCacheSize() {
        return disk_misic_cache_size;
    }

    public static int getMisicCacheUsed() {
        // Creates the cache first if it has not been built yet.
        return (int) (getMisicImageCache().size());
    }

    public static int getThumbnailDiskUsed() {
        // Sum of the small and big thumbnail caches, each built on first use if needed.
        return (int) (((int) getThumbnailImageCache().size()) + getThumbnailBigImageCache().size());
    }

}
