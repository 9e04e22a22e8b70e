/*
 * Runs the whole app under Robolectric: signs in only if a user id is given, starts the main
 * activity, waits for home content or an error toast, then prints each screen's visible texts, the
 * sizes of its shown lists and pagers, and the latest toast if there is one.
 */
package com.zaltavio;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zaltavio.fundrive.MainActivity;
import com.zaltavio.fundrive.FragmentHome;
import com.zaltavio.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start example, not a test: launches the app as the launcher does, against the stub server,
 * and prints what the home screen shows. `mvn -q test -Dtest=StartApp -Duser=1`; -Duser stands in
 * for a sign-in, and opens the profile too.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        // An empty default keeps the run signed out, which skips the profile step.
        Constant.user_id = System.getProperty("user", "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // waitFor gives up with an error after about 500 polls of 10 ms.
        waitFor(() -> FragmentHome.arrayList_videos.size() > 0 || ShadowToast.getLatestToast() != null);
        print("Home", activity.findViewById(android.R.id.content));
        if (!Constant.user_id.isEmpty()) {
            // Selects the profile entry as if it were picked from the options menu.
            shadowOf(activity).clickMenuItem(app.zaltavio.R.id.item_profile);
            waitFor(() -> Constant.userItem != null || ShadowToast.getLatestToast() != null);
            print("Profile", activity.findViewById(android.R.id.content));
        }
    }

    private static void print(String screen, View root) {
        System.out.println("== " + screen + ": " + String.join(" | ", texts(root)));
        lists(root);
        if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void lists(View view) {
        // Views without an id have a non-positive id, so they print with an empty name instead of
        // a failed resource lookup.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof RecyclerView && view.isShown()) {
            System.out.println(name + ": " + ((RecyclerView) view).getAdapter().getItemCount() + " items");
        } else if (view instanceof ViewPager && view.isShown()) {
            System.out.println(name + ": " + ((ViewPager) view).getAdapter().getCount() + " pages");
        }
        if (view instanceof ViewGroup) {
            // Recurses into every child, hidden ones included, since only the list check itself
            // requires isShown.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) lists(((ViewGroup) view).getChildAt(i));
        }
    }
}
