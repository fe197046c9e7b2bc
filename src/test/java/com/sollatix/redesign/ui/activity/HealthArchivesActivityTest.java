/*
 * Opens the health archive from the My tab and checks profile edits and an avatar upload against
 * the test server. archiveFromMyTab reaches the archive and waits for it to load. returnTo hands a
 * finished screen's result back to the archive. Gallery answers the MediaStore query with one
 * photo. showsThePhoto tells the uploaded picture apart by its centre pixel colour. collect and
 * find search a view tree by text and by class.
 */
package com.sollatix.redesign.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.imagepicker.ui.ImageGridActivity;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.UserInfoEntity;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.XUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;


/** The health archive from the My tab: profile read and changed (u/userInfo, base/baseData, u/updateUser), avatar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HealthArchivesActivityTest {

    static HealthArchivesActivity archiveFromMyTab() {
        MainActivity main = AppHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.mySelf).performClick();
        AppHost.settle(200);
        main.findViewById(R.id.cell_health_archives).performClick();
        HealthArchivesActivity archive = AppHost.open(main, HealthArchivesActivity.class);
        View habits = archive.findViewById(R.id.cell_habits);
        // Polls up to 100 times at 50 ms until the habits cell shows --, this user's empty habits
        // value, before any cell is used.
        for (int i = 0; i < 100 && !AppHost.texts(habits).contains("--"); i++) AppHost.settle(50);
        return archive;
    }

    /** Hands the result of {@code screen} back to the archive that started it. */
    static void returnTo(HealthArchivesActivity archive, Activity screen) {
        // A screen that has not finished has not set its final result, so handing back is refused
        // at this point.
        assertTrue(screen.isFinishing());
        // receiveResult matches the screen's start intent to the archive's pending request, so the
        // archive's result handling runs with the code and data the screen set.
        shadowOf(archive).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void profileChangedThroughItsScreens() throws Exception {
        AppHost.loggedIn("13900350001", "pw350001", null);
        HealthArchivesActivity archive = archiveFromMyTab();
        // The name and birthday cells show the profile that was read when the archive opened.
        assertTrue(AppHost.texts(archive.findViewById(R.id.cell_name)).contains("U0001"));
        assertTrue(AppHost.texts(archive.findViewById(R.id.cell_birthday)).contains("1980-01-01"));

        archive.findViewById(R.id.cell_name).performClick();
        ModifyNameActivity name = AppHost.open(archive, ModifyNameActivity.class);
        ((EditText) name.findViewById(R.id.et_name)).setText("张 晓明");
        // The name keeps its inner space, and the server's copy is later required to equal it
        // exactly.
        name.findViewById(R.id.tv_complete).performClick();
        returnTo(archive, name);

        archive.findViewById(R.id.cell_habits).performClick();
        HealthInfoInputActivity input = AppHost.open(archive, HealthInfoInputActivity.class);
        ((ViewGroup) input.findViewById(R.id.layout_habits)).getChildAt(2).performClick(); // 熬夜
        // Habit choice index 2 (熬夜) ends up stored as "3" on the server, as the final check shows.
        input.findViewById(R.id.btn_save).performClick();
        returnTo(archive, input);
        assertTrue(AppHost.texts(archive.findViewById(R.id.cell_habits)).contains("熬夜"));

        // The edits are checked on the server only after submit has closed the archive; the
        // profile is then read back directly.
        archive.findViewById(R.id.btn_submit).performClick();
        for (int i = 0; i < 100 && !archive.isFinishing(); i++) AppHost.settle(50);
        assertTrue(archive.isFinishing());
        User saved = AppHost.<UserInfoEntity>await(o -> RetrofitManger.userInfo(o)).getUser();
        assertEquals("张 晓明", saved.getUserName());
        assertEquals("3", saved.getHabits());
    }

    @Test
    public void avatarPickedIsUploadedAndShown() throws Exception {
        AppHost.loggedIn("13900350002", "pw350002", null);
        Application app = AppHost.phone();
        AppHost.grantUsualPermissions();
        // The image-reading permission is granted by name, alongside the usual ones, so the picker
        // may read the gallery.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg");
        photo.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // The 400×300 photo is filled with rgb(40,120,200) and saved as a JPEG; showsThePhoto
        // later looks for this colour.
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The static path has to be set before the provider is created under the MediaStore
        // authority, because every query returns it.
        Gallery.photo = photo.getAbsolutePath();
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);

        HealthArchivesActivity archive = archiveFromMyTab();
        archive.findViewById(R.id.riv_avatar).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        List<TextView> buttons = new java.util.ArrayList<>();
        // The album button is found by its text in the sheet's view tree.
        collect(sheet.getWindow().getDecorView(), archive.getString(R.string.from_album), buttons);
        buttons.get(0).performClick();
        ImageGridActivity picker = AppHost.open(archive, ImageGridActivity.class);
        GridView grid = (GridView) find(picker.getWindow().getDecorView(), GridView.class);
        // Waits until there are two cells: the camera cell and the one picture that Gallery
        // returns.
        for (int i = 0; i < 100 && grid.getAdapter().getCount() < 2; i++) AppHost.settle(50);
        assertEquals("the camera cell and the picture", 2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1); // cell 0 takes a photo; 1 is the picture
        for (int i = 0; i < 100 && !picker.isFinishing(); i++) AppHost.settle(50);
        returnTo(archive, picker);

        String uploaded = archive.getString(R.string.upload_avatar_success);
        // Waits up to 100 settles of 50 ms for the upload success toast.
        for (int i = 0; i < 100 && !ShadowToast.showedToast(uploaded); i++) AppHost.settle(50);
        assertTrue(ShadowToast.showedToast(uploaded));
        // After the upload, the locally saved user carries the avatar URL.
        String url = XUser.getLocalUser(app).getUserAvatar();
        assertNotNull(url);
        ImageView avatar = archive.findViewById(R.id.riv_avatar);
        // The picture appears after the upload, so the view is polled until its centre pixel
        // matches the photo's colour.
        for (int i = 0; i < 100 && !showsThePhoto(avatar); i++) AppHost.settle(50);
        assertTrue("the uploaded picture is shown", showsThePhoto(avatar));
        try (java.io.InputStream stored = new java.net.URL(url).openStream()) { // served back by the server
            // FF D8 is the start marker of a JPEG, so the URL serves back a JPEG file.
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{(byte) stored.read(), (byte) stored.read()});
        }
    }

    /** The phone's picture gallery (MediaStore) with one picture. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * The path returned by every query; it is static because the provider instance is created
         * by Robolectric, not by the test.
         */
        static String photo;

        @Override public boolean onCreate() { return true; }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(
                    new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});
            cursor.addRow(new Object[]{photo, System.currentTimeMillis() / 1000});
            return cursor;
        }

        @Override public String getType(android.net.Uri uri) { return "image/jpeg"; }
        /**
         * Writes change nothing and return null or 0.
         */
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Whether the avatar shows the picture taken (its colour), not the default avatar. */
    static boolean showsThePhoto(ImageView view) {
        // Any drawable that is not a RoundedDrawable counts as not showing the photo.
        if (!(view.getDrawable() instanceof RoundedDrawable)) return false;
        Bitmap shown = ((RoundedDrawable) view.getDrawable()).getSourceBitmap();
        // Samples the centre pixel. JPEG compression can shift the colour, so each channel may be
        // up to 23 away from 40, 120 and 200.
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        return Math.abs(Color.red(pixel) - 40) < 24 && Math.abs(Color.green(pixel) - 120) < 24
                && Math.abs(Color.blue(pixel) - 200) < 24;
    }

    private static void collect(View view, String text, List<TextView> out) {
        // contentEquals compares against any CharSequence, so styled text matches too; every match
        // in the tree is added, in depth-first order.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text, out);
        }
    }

    private static View find(View view, Class<?> cls) {
        // Depth-first search that returns the first view of the class, the root included, or null
        // if there is none.
        if (cls.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }
}
