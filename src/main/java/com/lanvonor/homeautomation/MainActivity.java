/*
 * Hosts the screens shown after login. onCreate sets up the drawer and its toggle, then puts
 * RoomFragment in R.id.flContent, and each drawer item swaps in a new fragment the same way.
 * showFragment tags every fragment with its simple class name. That tag is how the activity finds
 * ScanFragment again when a scanner result or a camera permission answer arrives here, so it can
 * pass the answer on.
 */
package com.lanvonor.homeautomation;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;

/**
 * The room screens, in R.id.flContent, with a drawer to Rooms, Change password and About us.
 */
public class MainActivity extends CustomActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle also listens to the drawer, so the home icon follows the drawer's slide;
        // syncState below then matches the icon to the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // getSupportActionBar can return null, so the up arrow is turned on only when an action
        // bar exists.
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        // On a recreate the fragment manager restores the shown fragment itself; adding
        // RoomFragment again would throw away what the user had open.
        if (savedInstanceState == null)
            showFragment(new RoomFragment());
    }

    /**
     * replace rather than add, so only one fragment sits in flContent; lookups by the simple-name
     * tag then find the one showing.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContent, fragment, fragment.getClass().getSimpleName()).commit();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.nav_rooms)
            showFragment(new RoomFragment());
        else if (itemId == R.id.nav_change_password)
            showFragment(new OtpGenerationFragmentChangePassword());
        else if (itemId == R.id.nav_about_us)
            showFragment(new AboutUsFragment());
        // The drawer closes for every item, even one that matched no branch; returning true marks
        // the item as selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle claims the home button to open or close the drawer; any other item falls
        // through to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * The scanner is started with this activity, so its result is handed on to ScanFragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ScanFragment.class.getSimpleName());
        // instanceof also rejects null, so a result that arrives with no ScanFragment showing is
        // dropped.
        if (fragment instanceof ScanFragment)
            ((ScanFragment) fragment).onActivityResultFromActivity(requestCode, resultCode, data);
    }

    /**
     * The camera permission is asked with this activity, so its result is handed on to ScanFragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ScanFragment.class.getSimpleName());
        // Here any fragment carrying that tag gets the answer, not only a ScanFragment instance.
        if (fragment != null)
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
