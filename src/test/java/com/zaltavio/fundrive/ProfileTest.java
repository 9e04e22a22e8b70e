/*
 * Robolectric tests of FragmentProfile inside MainActivity, opened from the profile menu item,
 * with Constant.user_id set before launch to choose who is signed in. open() keeps the
 * ActivityController in a field so tests can pause and resume the screen, and it returns once the
 * fragment's progress dialog has closed. The tests cover a signed-out user, a full profile, blank
 * fields, an unknown id, opening while offline and loading later, and an edit made in
 * ProfileEditActivity that shows on return and is kept by ContentServer.
 */
package com.zaltavio.fundrive;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.zaltavio.AppTestBase;
import com.zaltavio.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestBase {

    /**
     * The controller is kept so tests can drive pause and resume, which is when the fragment
     * reloads or shows saved values.
     */
    private ActivityController<MainActivity> main;

    /** Starts the app as the user ("" for nobody), opens the profile from the menu. */
    private FragmentProfile open(String user) throws Exception {
        // The id is set before the activity is built, so the screen uses it from its first load.
        Constant.user_id = user;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.item_profile);
        shadowOf(Looper.getMainLooper()).idle();
        // The profile fragment is the one that frame_main holds after the menu click.
        FragmentProfile p = (FragmentProfile) main.get().getSupportFragmentManager().findFragmentById(R.id.frame_main);
        waitFor(() -> !p.progressDialog.isShowing());
        return p;
    }

    private String title() {
        return main.get().getSupportActionBar().getTitle().toString();
    }

    @Test
    public void signedOutShowsNotLoggedInAndRefusesEdit() throws Exception {
        assertTrue(open("").getView().findViewById(R.id.textView_notlog).isShown());
        // With nobody signed in the title stays "Profile"; a signed-in user's name replaces it.
        assertEquals("Profile", title());
        shadowOf(main.get()).clickMenuItem(R.id.item_profile_edit);
        assertEquals(main.get().getString(R.string.not_log), ShadowToast.getTextOfLatestToast());
        // Edit is refused with a toast, and no edit screen is started.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void signedInShowsTheUser() throws Exception {
        // ContentServer answers name, email, phone, city and address for the user; "City" and
        // "Address" are the screen's own labels for those rows.
        assertEquals(asList("Mira Holt", "mira@example.com", "+1 555 0100", "City", "Portland", "Address", "12 Alder Street"),
                texts(open("1").getView()));
        assertEquals("Mira Holt", title());
    }

    @Test
    public void blankRowsStayHiddenAndUnknownUserIsReported() throws Exception {
        // User 2 has only a name and an email; ContentServer sends "" for the other fields, and
        // their rows must not appear.
        assertEquals(asList("Jonas Pike", "jonas@example.com"), texts(open("2").getView()));
        open("99");
        // Id 99 is not among the users, so the answer has success "0", which the screen reports as
        // no_user_found.
        assertEquals(main.get().getString(R.string.no_user_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openedOfflineLoadsOnReturnOnceOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        FragmentProfile p = open("1");
        assertEquals(main.get().getString(R.string.net_not_conn), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        // The pause/resume pair is the only trigger after the network returns; the title changes
        // to the user's name once that load completes.
        main.pause().resume();
        waitFor(() -> title().equals("Mira Holt"));
        assertTrue(texts(p.getView()).contains("mira@example.com"));
    }

    @Test
    public void editSavesShowsOnReturnAndServerKeepsIt() throws Exception {
        FragmentProfile p = open("1");
        shadowOf(main.get()).clickMenuItem(R.id.item_profile_edit);
        // The main screen is paused before its started intent is read, as when the user leaves for
        // the edit screen; the edit activity is built with that intent.
        ProfileEditActivity e = Robolectric.buildActivity(ProfileEditActivity.class, shadowOf(main.pause().get()).getNextStartedActivity()).setup().get();
        EditText name = e.findViewById(R.id.et_prof_edit_name);
        assertEquals("Mira Holt", name.getText().toString());
        name.setText("Mira Stone");
        ((EditText) e.findViewById(R.id.et_prof_edit_city)).setText("Salem");
        e.findViewById(R.id.button_prof_edit_save).performClick();
        // The edit screen finishes after the save request completes; the update request writes the
        // new name and city into ContentServer's user entry.
        waitFor(e::isFinishing);

        main.resume(); // shows the saved values without loading
        // A closed dialog shows that no load ran on this resume.
        assertFalse(p.progressDialog.isShowing());
        assertEquals("Mira Stone", title());
        assertTrue(texts(p.getView()).containsAll(asList("Mira Stone", "Salem")));

        Constant.userItem = null; // the next return loads from the server
        main.pause().resume();
        // The dialog is already up right after resume, so a load started; once it ends, the values
        // come from ContentServer's stored entry.
        assertTrue(p.progressDialog.isShowing());
        waitFor(() -> !p.progressDialog.isShowing());
        assertTrue(texts(p.getView()).containsAll(asList("Mira Stone", "Salem")));
    }
}
