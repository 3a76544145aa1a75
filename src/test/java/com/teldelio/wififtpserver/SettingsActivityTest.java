/*
 * Drives SettingsActivity under Robolectric against the real settings database and the consent and
 * ad classes, whose plain dialogs and fixed banner texts make consent and ads checkable. The
 * helpers open a set-up activity, read a TextView, find the first view with a given text, fill and
 * confirm the newest edit dialog, read the newest error dialog, and press a button on the newest
 * framework alert. Robolectric gives each test a fresh app, so each test starts with the seeded
 * defaults and no stored consent.
 */
package com.teldelio.wififtpserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so the work onCreate does, such
     * as showing the consent form, is done on return.
     */
    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first match in view order; when nothing matches, get(0) throws and the test
     * fails.
     */
    private static View withText(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.get(0);
    }

    /** Replaces the prefilled value in the open edit dialog and presses Save. */
    private static void save(String prefilled, String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) withText(dialog.getWindow().getDecorView(), prefilled)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted to the main thread, so any error dialog or ad exists
        // before the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String errorMessage() {
        // After a rejected save, the newest dialog is the error the screen raised.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the newest consent form or ad dialog. */
    private static void press(int button) {
        // ShadowAlertDialog tracks only android.app.AlertDialog, the kind the consent form and ad
        // build, so an androidx edit dialog opened later does not hide them here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int background(Activity activity, int id) {
        ColorDrawable drawable = (ColorDrawable) activity.findViewById(id).getBackground();
        // An area with no background reads as 0; a background that is not a ColorDrawable would
        // throw ClassCastException.
        return drawable == null ? 0 : drawable.getColor();
    }

    @Test
    public void showsStoredSettings() {
        // The writes happen before the screen opens, so the checks prove that the screen reads
        // stored values and does not show the defaults.
        Database database = new Database(RuntimeEnvironment.getApplication());
        database.update_element("port", "4000");
        database.update_element("anonymous", "1");
        database.update_element("user", "bob");
        database.update_element("pass", "secret");
        SettingsActivity activity = open();
        int gray = activity.getResources().getColor(R.color.gray);
        assertEquals("4000", text(activity, R.id.port_number));
        assertTrue(((CheckBox) activity.findViewById(R.id.anonymous_check)).isChecked());
        // With anonymous on, the user and password areas are grayed.
        assertEquals(gray, background(activity, R.id.user_area));
        assertEquals(gray, background(activity, R.id.password_area));
        assertEquals("bob", text(activity, R.id.user_txt));
        assertEquals("secret", text(activity, R.id.pass_txt));
    }

    @Test
    public void portIsSavedOnlyFrom1024To65535() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.port_number).performClick();
        save("2121", "65535");
        assertEquals("65535", text(activity, R.id.port_number));
        // Each row pairs a rejected entry with its expected error; non-numeric text gets the
        // minimum message, as an entry below 1024 does.
        String[][] rejected = {
                {"65536", "Maximum allowed port number is 65535"},
                {"1023", "Minimum allowed port number is 1024"},
                {"ftp", "Minimum allowed port number is 1024"}};
        for (String[] port : rejected) {
            activity.findViewById(R.id.port_number).performClick();
            // Each try starts from the prefilled 65535, which shows that the earlier rejection
            // left the field unchanged.
            save("65535", port[0]);
            assertEquals(port[1], errorMessage());
            // A new Database on the same file shows that nothing was written.
            assertEquals("65535", new Database(activity).get_element("port"));
        }
    }

    @Test
    public void anonymousTogglesFlagCheckboxAndGrayAreas() {
        SettingsActivity activity = open();
        CheckBox anonymous = activity.findViewById(R.id.anonymous_check);
        // One click stores the flag and redraws the areas, with no confirming dialog.
        anonymous.performClick();
        assertEquals("1", new Database(activity).get_element("anonymous"));
        assertTrue(anonymous.isChecked());
        assertEquals(activity.getResources().getColor(R.color.gray), background(activity, R.id.user_area));
        anonymous.performClick();
        assertEquals("0", new Database(activity).get_element("anonymous"));
        assertFalse(anonymous.isChecked());
        // Unchecking removes the backgrounds entirely (null) and does not set some other color.
        assertNull(activity.findViewById(R.id.user_area).getBackground());
        assertNull(activity.findViewById(R.id.password_area).getBackground());
    }

    @Test
    public void usernameIsSavedUnlessEmptyAndOnlyWithoutAnonymous() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.user_area).performClick();
        save("ftp", "bob");
        assertEquals("bob", text(activity, R.id.user_txt));
        activity.findViewById(R.id.user_area).performClick();
        save("bob", "");
        assertEquals("Invalid Username", errorMessage());
        assertEquals("bob", new Database(activity).get_element("user"));

        // latest is taken after the toggle, so any dialog the toggle raises is excluded; the click
        // on the user area must then add none.
        activity.findViewById(R.id.anonymous_check).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.user_area).performClick();
        assertSame(latest, ShadowDialog.getLatestDialog());
    }

    @Test
    public void passwordIsSavedUnlessEmpty() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.password_area).performClick();
        save("ftp", "secret");
        assertEquals("secret", text(activity, R.id.pass_txt));
        activity.findViewById(R.id.password_area).performClick();
        save("secret", "");
        // The message has a lowercase p, unlike "Invalid Username", and the comparison is exact.
        assertEquals("Invalid password", errorMessage());
        assertEquals("secret", new Database(activity).get_element("pass"));
    }

    @Test
    public void settingsLastAcrossScreensAndDatabases() {
        // A value saved in one activity shows in a second activity and through a Database built
        // from the application context, so it lives in the shared file and not in one screen.
        open().findViewById(R.id.port_number).performClick();
        save("2121", "3000");
        assertEquals("3000", text(open(), R.id.port_number));
        assertEquals("3000", new Database(RuntimeEnvironment.getApplication()).get_element("port"));
    }

    @Test
    public void backAndSystemBackStartMain() {
        SettingsActivity activity = open();
        // getNextStartedActivity removes the intent it returns, so the second check sees only the
        // intent from onBackPressed.
        withText(activity.getWindow().getDecorView(), "Back").performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentIsAskedThenRememberedAndChoosesTheAds() {
        SettingsActivity activity = open();
        android.app.AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        // Nothing is stored yet, so the form shows, and pdp is visible so that the form can be
        // opened again later.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pdp).getVisibility());
        // The negative button picks non-personalized ads, and the banner reloads to match.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Ad (non-personalized)", text(activity, R.id.adView2));

        activity.findViewById(R.id.pdp).performClick();
        form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Ad", text(activity, R.id.adView2));

        // The reopened screen asks nothing: the newest framework alert is still the form answered
        // above, and the banner loads personalized from the stored choice.
        SettingsActivity reopened = open();
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Ad", text(reopened, R.id.adView2));
    }

    @Test
    public void interstitialShowsAfterToggleOrSaveAndReloadsWhenClosed() {
        SettingsActivity activity = open();
        // Answers the consent form first, so that the next framework alert can only be the ad.
        press(DialogInterface.BUTTON_POSITIVE);
        activity.findViewById(R.id.anonymous_check).performClick();
        android.app.AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Ad", shadowOf(ad).getTitle());
        // Close dismisses the ad, which marks it as not loaded.
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ad.isShowing());

        activity.findViewById(R.id.password_area).performClick();
        save("ftp", "secret");
        // A second, different ad dialog appears, so the ad was loaded again after the first one
        // closed.
        assertNotSame(ad, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
