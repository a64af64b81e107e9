/*
 * Shows three call logs on swipeable pages: onCreate inflates the layout, gives its ViewPager an
 * adapter that builds IVRFragment, BulkFragment or MissedFragment by position and takes page
 * titles from TITLES, then ties the TabLayout to the pager so each title becomes a tab.
 */
package com.example.ivrcalllogs10_2;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Shows the IVR, Bulk and Missed call logs, one tab each.
 */
public class MainActivity extends AppCompatActivity {
    private static final String[] TITLES = {"IVR", "Bulk", "Missed"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // A new fragment is built on each call, and any position other than 0 or 1 gives
                // MissedFragment; getCount keeps positions within 0 to 2.
                return position == 0 ? new IVRFragment() : position == 1 ? new BulkFragment() : new MissedFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tab)).setupWithViewPager(viewPager);
    }
}
