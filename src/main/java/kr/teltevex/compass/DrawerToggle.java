/*
 * Passes the activity, drawer and toolbar to ActionBarDrawerToggle, together with the open and
 * close strings it uses to describe the drawer state for accessibility.
 */
package kr.teltevex.compass;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The navigation drawer's toolbar toggle of SmartCompass.
 */
final class DrawerToggle extends ActionBarDrawerToggle {

    public DrawerToggle(SmartCompass smartCompass, Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        super(activity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
    }
}
