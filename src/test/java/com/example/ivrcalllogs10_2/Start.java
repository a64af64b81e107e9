/*
 * Drives the app by hand rather than checking it: it asserts nothing, reports everything through
 * System.out, and reuses CallLogsTest.settle to wait for each tab's fetch before reading that
 * tab's list.
 */
package com.example.ivrcalllogs10_2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here (see the README): with -Duser_id it stores
 * data_info as a sign-in would (a plain stand-in for the sign-in service), then shows each tab,
 * prints its rows and taps the first one. Without a user_id it prints the app's toast.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final int[] LISTS = {R.id.listViewIvr, R.id.listViewBulk, R.id.listViewMissed};
    private static final int[] FIELDS = {R.id.textView1, R.id.textView2, R.id.textView3, R.id.textView4};

    @Test
    public void run() throws Exception {
        // An address given with -Dmain_url wins; otherwise the app is pointed at port 9090 on this
        // machine.
        if (System.getProperty("main_url") == null) {
            System.setProperty("main_url", "http://127.0.0.1:9090");
        }
        // Without -Duser_id nothing is stored, so the app finds whatever AppPrefs already holds.
        String userId = System.getProperty("user_id");
        if (userId != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit()
                    .putString("data_info", "{\"user_id\":\"" + userId + "\"}").commit();
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tab);
        // The tab count comes from the TabLayout, while LISTS fixes three ids, so the two must
        // stay in step with MainActivity's TITLES.
        for (int tab = 0; tab < tabs.getTabCount(); tab++) {
            ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(tab);
            CallLogsTest.settle();
            System.out.println("== " + tabs.getTabAt(tab).getText());
            ListView list = activity.findViewById(LISTS[tab]);
            // A list with no adapter means nothing was shown for that tab, so the latest toast,
            // such as the sign-in prompt, is printed instead.
            if (list.getAdapter() == null) {
                System.out.println("(no list) toast: " + ShadowToast.getTextOfLatestToast());
                continue;
            }
            for (int position = 0; position < list.getAdapter().getCount(); position++) {
                View row = list.getAdapter().getView(position, null, list);
                StringBuilder line = new StringBuilder();
                for (int field : FIELDS) {
                    line.append(" | ").append(((TextView) row.findViewById(field)).getText());
                }
                // substring(3) drops the leading " | ", so a row prints as number | date | key |
                // status.
                System.out.println(line.substring(3));
            }
            // Only a non-empty list is tapped; the dial intent that position 0 starts is printed
            // as its action and tel: URI.
            if (list.getAdapter().getCount() > 0) {
                list.performItemClick(null, 0, 0);
                Intent dial = shadowOf(activity).getNextStartedActivity();
                System.out.println("tap first row -> " + dial.getAction() + " " + dial.getData());
            }
        }
    }
}
