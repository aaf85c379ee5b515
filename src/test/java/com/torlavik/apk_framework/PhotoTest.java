/*
 * Exercises the photo picker, the upload of a chosen photo, the album list, the camera capture
 * flow and the PictureTools scaling. A content provider registered under the MediaStore authority
 * answers the app's image queries. image() feeds that provider by writing real JPEGs to external
 * storage and recording one row per file. The @Before hook clears the provider's static state so
 * rows and the denial flag do not carry over between tests. The picker activity is started either
 * from the intent the page launched or from a direct intent. openPhoto waits until its album list
 * fills or a toast appears. Choices travel back to the page as result intents replayed with
 * receiveResult.
 */
package com.torlavik.apk_framework;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlavik.apk_framework.data.Constant;
import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.lib.PictureTools;
import com.torlavik.apk_framework.photo.ActivityPhoto;
import com.torlavik.apk_framework.photo.Album;
import com.torlavik.apk_framework.photo.CropType;
import com.torlavik.apk_framework.photo.PhotoFactory;
import com.torlavik.apk_framework.photo.TypeDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoTest extends PageTestBase {

    /** Stands in for the device's media store: the images that the test made, by album and date. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. Each row holds album,
         * path, date added and size, in the order of COLUMNS.
         */
        static final List<Object[]> rows = new ArrayList<>();
        /**
         * When set, every query throws SecurityException, the way a query without the storage
         * grant fails.
         */
        static boolean denied;
        /**
         * Maps a column name to its index in a row. A name outside this list gives index -1, and
         * reading the row with it throws.
         */
        private static final List<String> COLUMNS = Arrays.asList(MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (denied) {
                throw new SecurityException("no storage grant");
            }
            List<Object[]> found = new ArrayList<>();
            for (Object[] row : rows) {
                // Any selection holding a "?" is read as "album equals args[0]", matched against
                // the first column. A null selection, or one without a placeholder, keeps every
                // row. For example, "bucket_display_name=?" with args {"Camera"} keeps only the
                // Camera rows.
                if (selection == null || !selection.contains("?") || row[0].equals(args[0])) {
                    found.add(row);
                }
            }
            if (sortOrder != null) {
                // sortOrder must be a bare column name. Rows are sorted ascending by that column's
                // long value.
                found.sort(Comparator.comparingLong(row -> (Long) row[COLUMNS.indexOf(sortOrder)]));
            }
            // Values are copied in the caller's projection order, so the activity may ask for any
            // subset of COLUMNS in any order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : found) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row[COLUMNS.indexOf(projection[i])];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    @Before
    public void mediaStore() {
        MediaStoreProvider.rows.clear();
        MediaStoreProvider.denied = false;
        // Registering under MediaStore.AUTHORITY routes the activity's MediaStore image queries to
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** A real JPEG of noise, put in the media store under its album and date. */
    private String image(String album, long dateAdded, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Seeding with dateAdded makes each image's noise, and so its JPEG size, repeatable and
        // different from the other images.
        Random random = new Random(dateAdded);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, random.nextInt());
            }
        }
        // The name is album plus date, e.g. "Camera100.jpg", so two images with the same album and
        // date write to the same file.
        File file = new File(Environment.getExternalStorageDirectory(), album + dateAdded + ".jpg");
        ImageIO.write(image, "jpg", file);
        // file.length() is read after the write, so SIZE matches the bytes on disk. This makes an
        // 8x8 image a very small row.
        MediaStoreProvider.rows.add(new Object[]{album, file.getAbsolutePath(), dateAdded, file.length()});
        return file.getAbsolutePath();
    }

    private ActivityPhoto openPhoto(Intent intent) throws Exception {
        ActivityPhoto photo = Robolectric.buildActivity(ActivityPhoto.class, intent).setup().get();
        // Albums load asynchronously. A denied query leaves the list empty and shows a toast, so
        // either condition ends the wait.
        waitFor(() -> list(photo, R.id.type_list).getCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
        return photo;
    }

    private static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    private static List<Object> items(GridView grid) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            items.add(grid.getAdapter().getItem(i));
        }
        return items;
    }

    private static View cell(GridView grid, int position) {
        // Asks the adapter for a fresh cell and returns its image child, whose click handler the
        // tests fire.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.img);
    }

    @Test
    public void choosingAPhotoUploadsItShrunkAndTheServersReplyReachesThePage() throws Exception {
        String old = image("Camera", 100, 160, 120);
        // An 8x8 image between the other two, which the grid must leave out.
        image("Camera", 200, 8, 8);
        String newest = image("Camera", 300, 1800, 1200);
        serve(200, "{\"code\":0,\"id\":7}");

        Page page = page();
        // 600 and 600 are the bounds for the upload. The last argument is the JavaScript function
        // that later receives the server's reply.
        bridge(page).photoSelect(1, 600, 600, "function (reply) { done(reply); }");
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Constant.REQUEST_CODE_PHOTO, started.requestCode);
        ActivityPhoto photo = openPhoto(started.intent);
        GridView grid = (GridView) photo.findViewById(R.id.list);
        // The provider returns rows oldest first, yet the grid shows a "camera" capture tile and
        // then the images newest first, without the 8x8 one. Both the reversal and the filtering
        // therefore happen in the activity.
        assertEquals(Arrays.asList("camera", newest, old), items(grid));

        // Position 1 is the newest image, since position 0 is the capture tile.
        cell(grid, 1).performClick();
        assertTrue(photo.isFinishing());
        Intent chosen = shadowOf(photo).getResultIntent();
        assertEquals(newest, chosen.getStringExtra("path"));

        // Replaying the picker's result into the page starts the upload. The server reply is then
        // handed to the callback as an escaped JSON string inside a javascript: URL.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, chosen);
        waitFor(() -> lastUrl(page).contains("done"));
        assertEquals("javascript:(function (reply) { done(reply); })(\"{\\\"code\\\":0,\\\"id\\\":7}\");", lastUrl(page));
        assertEquals("/upload.html", requestPath);
        // The upload is multipart, with the image in a part named "file" whose file name starts
        // with "temp".
        assertTrue(requestBody.contains("name=\"file\"; filename=\"temp"));
        assertTrue(requestBody.contains("Content-Type: image/jpeg"));
        File[] shrunk = new File(G.getCachePath()).listFiles();
        // The cache holds just the shrunk copy. 1800x1200 divided by 3 gives the 600x400 checked
        // below.
        assertEquals(1, shrunk.length);
        BufferedImage sent = ImageIO.read(shrunk[0]);
        assertEquals(600, sent.getWidth());
        assertEquals(400, sent.getHeight());
    }

    @Test
    public void withoutACallbackNothingIsUploaded() throws Exception {
        serve(200, "{}");
        Page page = page();
        // An empty callback string: the picked photo must not be uploaded.
        bridge(page).photoCrop(600, 600, "");
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", image("Camera", 1, 160, 120)));
        // With no request expected there is nothing to poll for, so a fixed pause gives any upload
        // time to show up before requestPath is checked.
        Thread.sleep(300);
        assertNull(requestPath);
    }

    @Test
    public void albumsListEachAlbumWithItsFirstImageAndShowOnlyTheirOwn() throws Exception {
        String camera = image("Camera", 100, 160, 120);
        String screen = image("Screenshots", 200, 160, 120);
        String camera2 = image("Camera", 300, 160, 120);
        Intent intent = new Intent(app, ActivityPhoto.class).putExtra("cropType", CropType.BOTH_CROP);
        ActivityPhoto photo = openPhoto(intent);
        ListView types = list(photo, R.id.type_list);
        List<String> names = new ArrayList<>();
        List<String> firsts = new ArrayList<>();
        for (int i = 0; i < types.getCount(); i++) {
            Album album = (Album) types.getAdapter().getItem(i);
            names.add(album.name);
            firsts.add(album.firstImgPath);
        }
        // A leading all-images entry comes first, then one entry per album in the order the albums
        // first appear.
        assertEquals(Arrays.asList("所有图片", "Camera", "Screenshots"), names);
        // Each entry's first image is its newest. camera2 (date 300) heads both the all-images
        // entry and Camera.
        assertEquals(Arrays.asList(camera2, camera2, screen), firsts);
        assertEquals(3, ((Album) types.getAdapter().getItem(0)).count);
        assertEquals(2, ((Album) types.getAdapter().getItem(1)).count);
        TextView name = (TextView) types.getAdapter().getView(2, null, types).findViewById(R.id.name);
        assertEquals("Screenshots", name.getText().toString());

        View typeList = photo.findViewById(R.id.view_type_list);
        assertEquals(View.GONE, typeList.getVisibility());
        // The album button toggles the hidden album list into view.
        photo.findViewById(R.id.type).performClick();
        assertEquals(View.VISIBLE, typeList.getVisibility());
        // Choosing row 1 selects Camera: it renames the button, reloads the grid with only Camera
        // images newest first, and hides the list again.
        types.performItemClick(null, 1, 1);
        // A condition that is true at once just lets the work queued by the click run before the
        // checks.
        waitFor(() -> true);
        assertEquals("Camera", ((TextView) photo.findViewById(R.id.type)).getText().toString());
        assertEquals(Arrays.asList(camera2, camera), items((GridView) photo.findViewById(R.id.list)));
        assertEquals(View.GONE, typeList.getVisibility());

        List<Album> albums = Arrays.asList(new Album("Camera", camera2, 2), new Album("Screenshots", screen, 1));
        // Built straight from two albums, the dialog lists exactly those two and adds no
        // all-images entry.
        new TypeDialog(photo, albums).show();
        ListView dialogList = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        assertEquals(2, dialogList.getAdapter().getCount());
        name = (TextView) dialogList.getAdapter().getView(1, null, dialogList).findViewById(R.id.name);
        assertEquals("Screenshots", name.getText().toString());
    }

    @Test
    public void withoutAlbumAccessTheUserIsAskedToAllowIt() throws Exception {
        // Every media query now throws, and the activity reacts with a toast asking for album
        // access.
        MediaStoreProvider.denied = true;
        openPhoto(new Intent(app, ActivityPhoto.class).putExtra("cropType", CropType.BOTH_CROP));
        assertEquals("请打开相册权限再继续", ShadowToast.getTextOfLatestToast());
    }

    private static void assertCapture(Intent intent) {
        // A capture request must write its photo to an app FileProvider URI under the "external"
        // root, named IMG_ plus digits with a .jpg extension.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.toString(), output.toString().matches(
                "content://com\\.torlavik\\.apk_framework\\.provider/external/IMG_\\d+\\.jpg"));
    }

    @Test
    public void photoFactoryOffersCameraAndAlbumAndNeedsTheStorageGrant() throws Exception {
        Page page = page();
        // Without a crop type a chooser dialog opens. Its album button starts the picker with
        // count 3 and dismisses the dialog.
        PhotoFactory.start(page, 3);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.from_photo).performClick();
        ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ActivityPhoto.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(3, album.intent.getIntExtra("count", 0));
        assertFalse(dialog.isShowing());

        PhotoFactory.start(page, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.from_camera).performClick();
        assertCapture(shadowOf(page).getNextStartedActivityForResult().intent);
        // CAMERA_NO_CROP skips the chooser and starts capture directly with REQUEST_CODE_PHOTO.
        PhotoFactory.start(page, 1, CropType.CAMERA_NO_CROP);
        ShadowActivity.IntentForResult camera = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Constant.REQUEST_CODE_PHOTO, camera.requestCode);
        assertCapture(camera.intent);
        PhotoFactory.start(page, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Without the storage grant, PICTURE_NO_CROP only requests the permission. The queue holds
        // nothing after that request.
        grant(false, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoFactory.start(page, 1, CropType.PICTURE_NO_CROP);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(page).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(page).getNextStartedActivityForResult());
    }

    @Test
    public void cameraTileTakesAPhotoThatComesBackAsThePath() throws Exception {
        image("Camera", 100, 160, 120);
        ActivityPhoto photo = openPhoto(new Intent(app, ActivityPhoto.class).putExtra("cropType", CropType.BOTH_CROP));
        // Position 0 is the capture tile.
        cell((GridView) photo.findViewById(R.id.list), 0).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(photo).getNextStartedActivityForResult();
        assertCapture(capture.intent);
        String name = ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        // The result carries no data, so the activity builds the path from the file name it put in
        // the output URI, under external storage, and flags it is_camera.
        shadowOf(photo).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(photo.isFinishing());
        Intent result = shadowOf(photo).getResultIntent();
        assertEquals(new File(Environment.getExternalStorageDirectory(), name).getAbsolutePath(), result.getStringExtra("path"));
        assertTrue(result.getBooleanExtra("is_camera", false));
    }

    @Test
    public void pictureToolsKeepTheRatioAndTheBounds() throws Exception {
        // The sizes checked here all match dividing both sides by one whole number: 2 for
        // 1600x1200, 3 for 600x1800 and 1 for 300x200. A side can therefore stay above its bound,
        // as 800 does.
        Bitmap landscape = PictureTools.scale(image("A", 1, 1600, 1200), 600, 600);
        assertEquals(800, landscape.getWidth());
        assertEquals(600, landscape.getHeight());
        Bitmap portrait = PictureTools.scale(image("A", 2, 600, 1800), 600, 600);
        assertEquals(200, portrait.getWidth());
        assertEquals(600, portrait.getHeight());
        Bitmap small = PictureTools.scale(image("A", 3, 300, 200), 600, 600);
        assertEquals(300, small.getWidth());
        // A zero width bound gives null instead of a bitmap.
        assertNull(PictureTools.scale(image("A", 4, 30, 20), 0, 600));

        // Loading into a view writes nothing to the cache, unlike zip below.
        PictureTools.load(app, image("A", 6, 800, 600), new ImageView(app), 100, 100);
        assertEquals(0, new File(G.getCachePath()).list().length);
        // zip writes a shrunk copy into the cache path and returns its path. 2400x1200 divided by
        // 4 gives 600x300.
        String zipped = PictureTools.zip(app, image("A", 5, 2400, 1200));
        assertEquals(new File(G.getCachePath()), new File(zipped).getParentFile());
        BufferedImage shrunk = ImageIO.read(new File(zipped));
        assertEquals(600, shrunk.getWidth());
        assertEquals(300, shrunk.getHeight());
    }
}
