/*
 * Base for two-tab screens: subclasses supply each page's fragment and the toolbar title. onCreate
 * sets up the toolbar with that title and then attaches a fixed two-page FragmentPagerAdapter. The
 * adapter asks getPage for a page only when no fragment is yet held for it.
 */
package com.zaltavio.fundrive;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.zaltavio.utils.Methods;

/**
 * Shared screen behind the home "more" buttons: two tabs of one list fragment, latest (page 0)
 * and popular (page 1).
 */
public abstract class TabsActivity extends AppCompatActivity {

    Toolbar toolbar;
    ViewPager viewPager;
    Methods methods;

    /**
     * The fragment for a page; position 0 is latest and 1 popular.
     */
    abstract Fragment getPage(int position);

    /**
     * String resource id for the toolbar title. It is called during onCreate, so it must not
     * depend on anything set later.
     */
    abstract int getTitleId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);

        methods = new Methods(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_tabs);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(getTitleId()));
        methods.setStatusColor(getWindow(), toolbar);
        methods.forceRTLIfSupported(getWindow());

        viewPager = (ViewPager) findViewById(R.id.viewPager_tabs);
        // FragmentPagerAdapter keeps created fragments in the fragment manager and reuses them, so
        // getItem runs only for pages not yet created.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Must return a new fragment each call; the adapter owns what it gets.
                return getPage(position);
            }

            @Override
            public int getCount() {
                // Fixed at two, matching the two titles below.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Any position other than 0 is titled popular; with two pages that is only
                // position 1.
                return getString(position == 0 ? R.string.latest : R.string.popular);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up returns like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
