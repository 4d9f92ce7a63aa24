/*
 * Checks the wallpaper settings screen on Robolectric: its buttons start the background,
 * clock-settings, live-wallpaper and picture screens, and the picture button goes through the
 * storage-permission flow of request, rationale dialog, denial dialog and grant. The helpers click
 * a view, idle the main looper and read the next started intent, or fetch the latest alert dialog
 * after checking that it is showing.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {
    /**
     * Order matters: each request is compared element by element against read, then write.
     */
    private static final String[] PERMS = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};

    private World_Wallpaper_Settings open() {
        return Robolectric.buildActivity(World_Wallpaper_Settings.class).setup().get();
    }

    private static Intent click(World_Wallpaper_Settings a, int id) {
        a.findViewById(id).performClick();
        // Idling runs anything the click posted, so a start made from a posted task is seen too;
        // the result is null when nothing started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent i) {
        assertEquals(screen.getName(), i.getComponent().getClassName());
    }

    private static AlertDialog dialog() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    /** Background, clock settings and set-wallpaper buttons; back finishes with no interstitial. */
    @Test
    public void buttonsOpenTheirScreensAndBackFinishes() {
        World_Wallpaper_Settings a = open();
        assertOpens(World_ChooseBackground.class, click(a, R.id.btn_set_back));
        assertOpens(World_Clock_Settings.class, click(a, R.id.btn_set_clock_setting));

        // The picker intent must name MyWallpaper as its component, the click must record type "0"
        // in the activity preferences and show a toast, and no second activity may start.
        Intent w = click(a, R.id.btn_set_wallpaper);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, w.getAction());
        assertEquals(new ComponentName(a, MyWallpaper.class),
                w.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertEquals("0", a.getSharedPreferences("activity", 0).getString("type", null));
        assertEquals("Double Tap To Go Back !", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** With storage already granted the picture button opens the picture screen at once. */
    @Test
    public void pictureButtonOpensSetPictureWhenGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        World_Wallpaper_Settings a = open();
        assertOpens(World_SetPicture.class, click(a, R.id.btn_set_picture));
        // Nothing is requested when both permissions are already held.
        assertNull(shadowOf(a).getLastRequestedPermission());
    }

    /** Without permission the picture button requests both; a due rationale asks first via Ok. */
    @Test
    public void pictureButtonRequestsPermissionOrShowsRationale() {
        World_Wallpaper_Settings a = open();
        click(a, R.id.btn_set_picture);
        assertArrayEquals(PERMS, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // Request code 0 is the code the result test below feeds back.
        assertEquals(0, shadowOf(a).getLastRequestedPermission().requestCode);

        // A new activity has a new shadow, so the earlier request cannot spoil the null check that
        // follows.
        a = open();
        // A rationale due for the write permission alone is enough to show the dialog instead of
        // requesting at once.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        click(a, R.id.btn_set_picture);
        assertNull(shadowOf(a).getLastRequestedPermission());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(PERMS, shadowOf(a).getLastRequestedPermission().requestedPermissions);
    }

    /** A denial with no rationale due offers the app's settings page; a grant opens the picture screen. */
    @Test
    public void permissionResultDenialOffersSettingsAndGrantOpensSetPicture() {
        World_Wallpaper_Settings a = open();
        // -1 and 0 are PackageManager.PERMISSION_DENIED and PERMISSION_GRANTED; with both denied
        // and no rationale due, the settings dialog must appear.
        a.onRequestPermissionsResult(0, PERMS, new int[]{-1, -1});
        AlertDialog d = dialog();
        assertEquals("Settings", d.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent s = shadowOf(a).getNextStartedActivity();
        // The settings page is the app-details screen, with a package: URI naming this app.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", s.getAction());
        assertEquals("package:" + a.getPackageName(), s.getDataString());

        a.onRequestPermissionsResult(0, PERMS, new int[]{0, 0});
        // No idle is needed here because the grant result starts the picture screen directly.
        assertOpens(World_SetPicture.class, shadowOf(a).getNextStartedActivity());
    }
}
