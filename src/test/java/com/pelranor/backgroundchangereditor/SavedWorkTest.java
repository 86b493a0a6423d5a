/*
 * Covers the saved-work grid, the result screen reached by saving in the editor, its share
 * buttons, and the home button's dialogs. MediaBitmaps replaces the media store's bitmap loading
 * so that pictures decode from their real files. openMyWork writes solid PNGs into the "Background
 * Changer" folder of external storage before the dashboard opens the grid. saveInTheEditor saves
 * from the editor instead. Both helpers then follow the intent that was started to reach the next
 * screen.
 */
package com.pelranor.backgroundchangereditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@Config(shadows = SavedWorkTest.MediaBitmaps.class)
public class SavedWorkTest extends AppTest {
    /**
     * The grid reads saved pictures from this folder, and the tests create or replace it directly.
     */
    final File folder = new File(Environment.getExternalStorageDirectory(), "Background Changer");

    /** Robolectric's media store hands back a blank bitmap; this one decodes the file, as the phone's does. */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaBitmaps {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // try-with-resources closes the stream even when decoding throws. If the data can't be
            // decoded, decodeStream gives null rather than a blank bitmap.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** From the app's start to the result screen of a saved picture. */
    CutPasteEditorFinishedWork saveInTheEditor() throws Exception {
        CutPasteEditorMainActivity editor = openEditor();
        screenshot(editor.fgImageView);
        editor.saveTextButton.performClick();
        return follow(editor);
    }

    CutPasteEditorMyWork openMyWork(int... colours) throws Exception {
        // mkdirs does nothing when the folder already exists. Called with no colours, it leaves an
        // existing but empty folder.
        folder.mkdirs();
        for (int i = 0; i < colours.length; i++) {
            // "bgchanger" is nine characters, so charAt(9) recovers i; for example, bgchanger2.png
            // gives '2'. This only works for single digits, so at most ten colours.
            try (FileOutputStream png = new FileOutputStream(new File(folder, "bgchanger" + i + ".png"))) {
                // PNG is lossless, so each tile's colour can be compared exactly, with no
                // tolerance. The quality argument of 100 has no effect on PNG.
                solid(30, 30, colours[i]).compress(Bitmap.CompressFormat.PNG, 100, png);
            }
        }
        CutPasteEditorDashbordActivity dashboard = startApp();
        dashboard.myWorkButton.performClick();
        return follow(dashboard);
    }

    @Test
    public void theGridShowsTheSavedPicturesInThreeColumnsAndATapOpensOne() throws Exception {
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        CutPasteEditorMyWork myWork = openMyWork(colours);
        finishLoads();
        assertEquals(View.INVISIBLE, myWork.noImageText.getVisibility());
        // The recycler's first child is the scroll view, and its first child is the grid that
        // holds the tiles.
        ViewGroup grid = (ViewGroup) ((ViewGroup) myWork.imagesRecyclerView.getChildAt(0)).getChildAt(0);
        File[] listed = folder.listFiles();
        assertEquals(4, grid.getChildCount());
        // The tiles come in the reverse of the folder's listing; bgchangerN.png holds colours[N].
        for (int i = 0; i < 4; i++) {
            // Tile i is checked against the file at listed[3 - i]; tile 0, for example, must show
            // the colour of the last file listed.
            assertEquals(colours[listed[3 - i].getName().charAt(9) - '0'], shown(grid.getChildAt(i)));
        }
        // Tiles 0 and 2 share a top, so they are in one row. Tile 3 shares tile 0's left edge and
        // sits lower, so it starts the second row. Together these show three columns.
        assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(2).getTop());
        assertEquals(grid.getChildAt(0).getLeft(), grid.getChildAt(3).getLeft());
        assertTrue(grid.getChildAt(3).getTop() > grid.getChildAt(0).getTop());

        grid.getChildAt(0).performClick();
        Intent opened = shadowOf(myWork).getNextStartedActivity();
        // Tapping the first tile opens the last listed file, whose path is passed as
        // imageSaveLocation.
        assertEquals(listed[3].getPath(), opened.getStringExtra("imageSaveLocation"));
        CutPasteEditorFinishedWork finished = start(opened);
        finished.findViewById(R.id.backBtn).performClick();
        assertTrue(finished.isFinishing());
    }

    @Test
    public void anEmptyOrUnlistableFolderShowsTheTextAndLeavingStopsTheShake() throws Exception {
        CutPasteEditorMyWork myWork = openMyWork();
        assertEquals(View.VISIBLE, myWork.noImageText.getVisibility());
        assertEquals(View.INVISIBLE, myWork.imagesRecyclerView.getVisibility());
        assertFalse(shakesAfterLeaving(myWork));

        // A file in the folder's place can't be listed.
        folder.delete();
        folder.createNewFile();
        myWork = start(new Intent(app, CutPasteEditorMyWork.class));
        assertEquals(View.VISIBLE, myWork.noImageText.getVisibility());
    }

    @Test
    public void thePreviewShowsTheSavedPictureAndATapZoomsIt() throws Exception {
        CutPasteEditorFinishedWork finished = saveInTheEditor();
        Bitmap preview = ((BitmapDrawable) finished.previewImage.getDrawable()).getBitmap();
        assertEquals(Color.RED, preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
        finished.previewImage.performClick();
        // A tap on the preview starts the screen's zoomInAnimation on it.
        assertEquals(finished.zoomInAnimation, finished.previewImage.getAnimation());
        // The PopupMenu only supplies an empty Menu for the activity to inflate into, so the
        // settings item can be found and selected.
        Menu menu = new PopupMenu(finished, finished.homeButton).getMenu();
        finished.onCreateOptionsMenu(menu);
        assertTrue(finished.onOptionsItemSelected(menu.findItem(R.id.action_settings)));

        finished.backButton.performClick();
        assertTrue(finished.isFinishing());
    }

    @Test
    public void eachShareEndsAsTheCodeSays() throws Exception {
        CutPasteEditorFinishedWork finished = saveInTheEditor();
        finished.facebookButton.performClick();
        // Before the two packages are installed, each share button only toasts.
        assertEquals("Facebook is not install", ShadowToast.getTextOfLatestToast());
        finished.whatsappButton.performClick();
        assertEquals("Whatsapp App is not installed", ShadowToast.getTextOfLatestToast());
        for (String app : new String[]{"com.facebook.katana", "com.whatsapp"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            // this.app is written out because the loop variable app hides the field.
            shadowOf(this.app.getPackageManager()).installPackage(info);
        }
        finished.facebookButton.performClick();
        // Each share is wrapped as EXTRA_INTENT in the started intent. The inner intent names the
        // target package, while the generic share names none and carries the saved file as
        // EXTRA_STREAM.
        Intent share = shadowOf(finished).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", share.getPackage());
        finished.whatsappButton.performClick();
        share = shadowOf(finished).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        finished.allShareButton.performClick();
        share = shadowOf(finished).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(share.getPackage());
        assertEquals(finished.imagePath, share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With the network gone, the same button toasts and starts nothing, even though the
        // package is now installed.
        finished.whatsappButton.performClick();
        assertEquals("No internet connection :(", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(finished).getNextStartedActivity());
    }

    @Test
    public void homeGoesThroughTheLoveAndRateDialogsToTheDashboard() throws Exception {
        CutPasteEditorFinishedWork finished = saveInTheEditor();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        finished.homeButton.performClick();
        // The first home tap shows the love dialog. Its save stores CutPasteLove as yes and leads
        // to the rate dialog, whose save stores CutPasteRate and opens the market page for the
        // app.
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        assertEquals("yes", preferences.getString("CutPasteLove", "no"));
        ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
        assertEquals("yes", preferences.getString("CutPasteRate", "no"));
        assertEquals("market://details?id=com.pelranor.backgroundchangereditor", shadowOf(finished).getNextStartedActivity().getDataString());

        // With both preferences already yes, a second home tap skips the dialogs and goes to the
        // dashboard.
        finished.homeButton.performClick();
        assertEquals(CutPasteEditorDashbordActivity.class.getName(), shadowOf(finished).getNextStartedActivity().getComponent().getClassName());
    }
}
