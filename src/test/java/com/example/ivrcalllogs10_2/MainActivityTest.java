/*
 * Starts MainActivity and checks only its structure: the TabLayout must hold three tabs titled
 * IVR, Bulk and Missed in that order, and the pager's adapter must build IVRFragment, BulkFragment
 * and MissedFragment for positions 0 to 2. Because getItem makes a new fragment on every call, the
 * instanceof checks look at fresh instances, not the ones on screen.
 */
package com.example.ivrcalllogs10_2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithIvrBulkAndMissedTabs() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tab);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter();
        assertEquals(3, tabs.getTabCount());
        assertEquals("IVR", tabs.getTabAt(0).getText().toString());
        assertEquals("Bulk", tabs.getTabAt(1).getText().toString());
        assertEquals("Missed", tabs.getTabAt(2).getText().toString());
        assertTrue(pages.getItem(0) instanceof IVRFragment);
        assertTrue(pages.getItem(1) instanceof BulkFragment);
        assertTrue(pages.getItem(2) instanceof MissedFragment);
    }
}
