/*
 * Reports app usage events to the analytics object returned by ApplicationClass.getMixpaneApi().
 * Each public static method logs a debug line under the tag "tracing" and passes a fixed event
 * name to one of the two private SendAction overloads. A few methods also pass property keys with
 * matching values, which SendAction packs into a JSONObject. No state is kept between calls, and
 * any exception raised while building or sending an event is swallowed, so callers never see a
 * tracking failure.
 */
package com.elvevik.android.tracking;

import android.util.Log;

import com.elvevik.android.ApplicationClass;

import java.util.Calendar;

import org.json.JSONObject;

public class TrackingHelper {


    /**
     * Event names passed to SendAction as the tracked action; all but the last four start with ui.
     * and mark screen visits or taps.
     */
    private static final String A_GO_TO_ALBUM_OVERVIW = "ui.album_list.opened";
    private static final String A_GO_TO_ALL_PHOTOS = "ui.photos_timeline.opened";
    private static final String A_RECENT_PREVIEW = "ui.recent.preview";
    private static final String A_FILTER_TAG = "ui.filter.tag";
    private static final String A_FILTER_YEAR = "ui.filter.year";
    private static final String A_FILTER_MONTH = "ui.filter.month";
    private static final String A_RECENT_DISPLAY = "ui.recent.opened";
    private static final String A_ADDED_TAG_TO_ALBUM = "ui.album.add_tag";
    private static final String A_ALBUM_PREVIEW = "ui.album_list.open_preview";
    private static final String A_NEW_ALBUM = "ui.photos_timeline.new_album";
    private static final String A_CLICK_SMILY = "ui.icons.smily";
    private static final String A_CLICK_SETTINGS = "ui.icons.settings";
    private static final String A_CLICK_TUTORIAL = "ui.icons.tutorial";
    private static final String A_ALBUM_FS = "ui.album.pic_fullscreen";
    private static final String A_AP_FS = "ui.all.photos.pic_fullscreen";
    /**
     * The A_EA_ events share the ui.ea. prefix; those under ui.ea.enter. record opening an action,
     * and the rest record buy, order, create or sponsor-photo taps.
     */
    private static final String A_EA_BUY_PRIVATE_PACKAGE = "ui.ea.buy_private_package";
    private static final String A_EA_BUY_POSTCARD = "ui.ea.buy_postcard";
    private static final String A_EA_ORDER_YOUR_PRINTS = "ui.ea.order_your_prints";
    private static final String A_EA_CREATE_5_DIG_PHBK = "ui.ea.create_5_digital_phootbook";
    private static final String A_EA_BUY_PHOTO_BOOK_TOOL = "ui.ea.buy_photobook_tool";
    private static final String A_EA_BUY_COLLAGE_TOOL = "ui.ea.buy_collage_tool";
    private static final String A_EA_SHARE_ALBUM = "ui.ea.enter.share_album";
    private static final String A_EA_LOCK_ALBUM = "ui.ea.enter.lock_album";
    private static final String A_EA_SEND_POSTCARD = "ui.ea.enter.send_postcard";
    private static final String A_EA_ORDER_PRINTS = "ui.ea.enter.order_prints";
    private static final String A_EA_CREATE_PHOTOBOOK = "ui.ea.enter.create_photoook";
    private static final String A_EA_CREATE_COLLAGE = "ui.ea.enter.create_collage";
    private static final String A_EA_SPONSOR_CLICK = "ui.ea.on_sponsor_photo_clikc";
    private static final String A_LINKS = "ads";
    private static final String A_SHUTDOWN = "shutdown";
    private static final String A_STARTUP = "startup";
    private static final String A_UPDATE = "organize";

    /**
     * Property keys used as JSONObject field names; each key must stay at the same index as its
     * value in the arrays given to SendAction.
     */
    private static final String P_TIME = "tim";
    private static final String P_NUMBER_OF_ADDED_PHOTOS = "numberOfAdded";
    private static final String P_NUMBER_OF_NEW_ALBUMS = "created_albums";

    private static final String P_AVREAGE_NUMBER_IN_NEW_ALBUMS = "new_albums_average_photos";
    private static final String P_AVREAGE_NUMBER_IN_OLD_ALBMUMS = "old_albums_average_photos";
    private static final String P_NUMBER_OF_NEW_PHOTOS = "new_photos";
    private static final String P_NUMBER_OF_NEW_VIDEOS = "new_videos";
    private static final String P_NUMBER_OF_OLD_PHOTOS = "old_photos";
    private static final String P_NUMBER_OF_OLD_ALBUMS = "old_albums";
    private static String deviceId = "";


    public static void Startup () {
        Log.d("tracing","Startup");
        // The time property is the seconds field of the current local time, so its value lies only
        // between 0 and 59 rather than being a full timestamp.
        SendAction(A_STARTUP,new String[]{P_TIME}, new Object[]{Calendar.getInstance().get(Calendar.SECOND)});
    }

    public static void ShutDown () {
        Log.d("tracing","shutDown");
        // Sends the same seconds-of-minute value as Startup, under the shutdown event name.
        SendAction(A_SHUTDOWN,new String[]{P_TIME}, new Object[]{Calendar.getInstance().get(Calendar.SECOND)});
    }


    public static void Update (int numOfOldPhotos,int numOfNewPhotos,int numOfNewVideos,int numOfOldAlbums,int numOfNewAlbums, int avrageNumInOldAlbums, int averageNumInNewAlbums) {
        Log.d("tracing","update:  photos: " + numOfOldPhotos + "/" + numOfNewPhotos  + " new videos: " + numOfNewVideos + " albums: " + numOfOldAlbums + "/" + numOfNewAlbums + " alAvrOLD: " + avrageNumInOldAlbums + " alAvrNEW: " + averageNumInNewAlbums);
        // Keys and values are matched by position: in both arrays the averages come new-album
        // first, then old-album, which is the reverse of the parameter order, so reordering one
        // array without the other would mislabel the figures.
        SendAction(A_UPDATE,new String[]{P_NUMBER_OF_OLD_PHOTOS,P_NUMBER_OF_NEW_PHOTOS,P_NUMBER_OF_NEW_VIDEOS,P_NUMBER_OF_OLD_ALBUMS,P_NUMBER_OF_NEW_ALBUMS,P_AVREAGE_NUMBER_IN_NEW_ALBUMS,P_AVREAGE_NUMBER_IN_OLD_ALBMUMS}, new Object[]{numOfOldPhotos,numOfNewPhotos,numOfNewVideos ,numOfOldAlbums,numOfNewAlbums,averageNumInNewAlbums ,avrageNumInOldAlbums});
    }


    public static void goToAllPhotos() {
        Log.d("tracing","GoToAllPhotos");
        SendAction(A_GO_TO_ALL_PHOTOS);
    }



    public static void goToAlbumOverview() {
        Log.d("tracing","GoToAlbumOverVIew");
        SendAction(A_GO_TO_ALBUM_OVERVIW);
    }

    public static void previewRecent() {
        Log.d("tracing","Preview recent");
        SendAction(A_RECENT_PREVIEW);
    }

    public static void opendAlbumPreview () {
        Log.d("tracing","OpenAlbumPreview");
        SendAction(A_ALBUM_PREVIEW);
    }

    public static void  displayedRecent () {
        Log.d("tracing","DisplayRecent");
        SendAction(A_RECENT_DISPLAY);
    }


    public static void  fillterTag () {
        Log.d("tracing","filter tag");
        SendAction(A_FILTER_TAG);
    }

    public static void  filterYear () {
        Log.d("tracing","filter year");
        SendAction(A_FILTER_YEAR);
    }

    public static void  filterMonth () {
        Log.d("tracing","filter months");
        SendAction(A_FILTER_MONTH);
    }

    public static void  addTagToAlbum () {
        Log.d("tracing","add tag to album");
        SendAction(A_ADDED_TAG_TO_ALBUM);
    }


    public static void  newAlbumCreated (int numOfPhotos) {
        Log.d("tracing","new album created");
        // The photo count travels under the key numberOfAdded, the only property this event
        // carries.
        SendAction(A_NEW_ALBUM,new String[]{P_NUMBER_OF_ADDED_PHOTOS}, new Object[]{numOfPhotos});
    }

    public static void  clickOnSmily () {
        Log.d("tracing","click on smily");
        SendAction(A_CLICK_SMILY);
    }

    public static void  clickOnSettings () {
        Log.d("tracing","click on settings");
        SendAction(A_CLICK_SETTINGS);
    }


    public static void clickOnTutorial () {
        Log.d("tracing","clic on tutorial");
        SendAction(A_CLICK_TUTORIAL);
    }


    public static void opendPhotoInFullScreenFromAlbum () {
        Log.d("tracing", "open photo FS from albumn");
        SendAction(A_ALBUM_FS);
    }

    public static void opendPhotoInFullScreenFromAllPhotos () {
        Log.d("tracing", "open photo FS form allp photos");
        SendAction(A_AP_FS);
    }

    /**
     * The purchase and order events from here on carry no properties and differ only in event name
     * and log text.
     */
    public static void buyPrivatePackage () {
        Log.d("tracing","buy private package");
        SendAction(A_EA_BUY_PRIVATE_PACKAGE);
    }

    public static void buyPostcard () {
        Log.d("tracing","buy postcard");
        SendAction(A_EA_BUY_POSTCARD);

    }



    public static void orderYoutPrints () {

        Log.d("tracing","order your prints");
        SendAction(A_EA_ORDER_YOUR_PRINTS);

    }

    public static void create5digitalPhotoBook () {
        Log.d("tracing","create 5 digital photobook");
        SendAction(A_EA_CREATE_5_DIG_PHBK);

    }

    public static void buyPhotbookTool () {
        Log.d("tracing","buy photobook tool");
        SendAction(A_EA_BUY_PHOTO_BOOK_TOOL);

    }

    public static void buyCollage () {
        Log.d("tracing","buy collage tool");
        SendAction(A_EA_BUY_COLLAGE_TOOL);

    }

    public static void enterToShare () {
        Log.d("tracing","enter  share");
        SendAction(A_EA_SHARE_ALBUM);
    }

    public static void enterToLockAlbum () {
        Log.d("tracing","enter lock album");
        SendAction(A_EA_LOCK_ALBUM);

    }

    public static void enterToSendPostcard () {
        Log.d("tracing","enter send postcard");
        SendAction(A_EA_SEND_POSTCARD);

    }

    public static void enterToOrderPrints () {
        Log.d("tracing","enter order prints");
        SendAction(A_EA_ORDER_PRINTS);

    }

    public static void enterToCreatePhotoBook () {
        Log.d("tracing","enter create phtoobook");
        SendAction(A_EA_CREATE_PHOTOBOOK);

    }

    public static void enterToCreateCollage () {
        Log.d("tracing","enter create collage");
        SendAction(A_EA_CREATE_COLLAGE);

    }


    /**
     * Sponsor photo clicks are tracked under the ui.ea. prefix, alongside the purchase events.
     */
    public static void sponsorPhotoClick () {
        Log.d("tracing","sponsor photo click");
        SendAction(A_EA_SPONSOR_CLICK);

    }




    /**
     * Builds a property object only when both arrays are non-null and non-empty; otherwise the
     * event is tracked with null properties.
     */
    private static void SendAction(String name, String[] props , Object[] values ) {
        try {

            JSONObject jso = null;

            if ((props != null && values != null) && (props.length > 0 && values.length > 0)) {
                jso = new JSONObject();

                // The loop runs over props.length, so values must be at least as long; a shorter
                // values array throws ArrayIndexOutOfBoundsException, which the catch below turns
                // into a silently dropped event.
                for (int i = 0; i < props.length; i++) {
                    jso.put(props[i], values[i]);
                    jso.put(props[i], values[i]);
                }
            }
            // Sends the event even when jso is still null, e.g. when props is an empty array.
            ApplicationClass.getMixpaneApi().track(name, jso);
        }
        catch (Exception e) {
            // Any failure, such as a NullPointerException from a null API object or a
            // JSONException from put, is discarded; the event is lost without a log line.
            return;
        }

    }

    /**
     * Shortcut for events without properties; it always passes a null property object to track.
     */
    private static void SendAction(String name) {
        try {

            JSONObject jso = null;


            ApplicationClass.getMixpaneApi().track(name, jso);
        }
        catch (Exception e) {
            return;
        }

    }

}
