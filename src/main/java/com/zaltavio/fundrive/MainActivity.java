package com.zaltavio.fundrive;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.zaltavio.utils.Methods;

/**
 * Launcher screen: shows FragmentHome, and FragmentProfile on top of it from the options menu.
 */
public class MainActivity extends AppCompatActivity {

    Toolbar toolbar;
    Methods methods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        methods = new Methods(this);

        // FragmentProfile sets its title through this support action bar.
        toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        methods.setStatusColor(getWindow(), toolbar);
        methods.forceRTLIfSupported(getWindow());

        // After a recreation the fragment manager restores the fragments itself.
        if (savedInstanceState == null) {
            // This uses add, not replace, because frame_main is empty on a fresh start.
            getSupportFragmentManager().beginTransaction().add(R.id.frame_main, new FragmentHome()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // FragmentProfile clears this menu while it is shown, so it is never added twice.
        if (item.getItemId() == R.id.item_profile) {
            // replace removes FragmentHome's view, and addToBackStack lets back bring it back
            // instead of closing the activity.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame_main, new FragmentProfile())
                    .addToBackStack(null)
                    .commit();
        }
        return super.onOptionsItemSelected(item);
    }
}
