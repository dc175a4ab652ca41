/*
 * Wraps the activity's drawer layout and its action-bar toggle, and runs a queued fragment switch
 * once the drawer has closed. setupDrawer must run first, since every other method uses the layout
 * or the toggle it creates. postAfterClose stores a single pending action, replacing any earlier
 * one, and the close callback posts that action to a Handler and clears it.
 */
package app.screens.helpers;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.zallerel.no.tinycalendar.R;

import app.ui.listeners.FragmentSwitchListener;

public class DrawerController {

    private final Activity activity;

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Runnable pendingAction;
    private Handler handler;

    public DrawerController(Activity activity) {
        this.activity = activity;
        // The Handler is bound to the looper of the thread that builds this object, so the pending
        // action runs on that thread.
        handler = new Handler();
    }

    public void closeDrawer(View drawerView)
    {
        drawerLayout.closeDrawer(drawerView);
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public void openDrawer(int gravity)
    {
        drawerLayout.openDrawer(gravity);
    }

    /**
     * This only queues the switch: it runs when the drawer next closes, so the caller must still
     * close the drawer.
     */
    public void postAfterClose(Fragment fragment, FragmentSwitchListener listener)
    {
        pendingAction = new Runnable() {
            @Override
            public void run() {
                listener.onFragmentSwitch(fragment);
            }
        };
    }

    public void setupDrawer()
    {
        drawerLayout = activity.findViewById(R.id.drawer_layout);

        drawerToggle = new ActionBarDrawerToggle(
                activity,
                drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                activity.invalidateOptionsMenu();

                // run the action queued while the drawer was open
                if (pendingAction != null) {
                    // Posting defers the switch until this close callback has returned; clearing
                    // the field makes the action run only once.
                    handler.post(pendingAction);
                    pendingAction = null;
                }
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
    }

    public  void syncDrawerState(){ drawerToggle.syncState(); }
}
