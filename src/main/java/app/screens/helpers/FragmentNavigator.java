/*
 * Manages which calendar fragment fills the flContent container, tagging each fragment with its
 * class simple name so it can be found again. fragmentStack records fragments in the order they
 * were added, and currentFragment records the one last shown. showFragment adds, re-shows or
 * recreates a fragment, and onBackPressed pops the stack and calls the completion listener once it
 * is empty. The static factories build the view fragments with the default date under DATE, and
 * createPreferredFragment picks one from the stored preferred view id.
 */
package app.screens.helpers;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.prefs.AppDefaults;
import app.prefs.PreferenceSettings;
import app.calendar.fragments.BaseDateFragment;
import app.calendar.fragments.DayEventsFragment;
import app.calendar.fragments.MonthCalendarFragment;
import app.calendar.fragments.MonthFragment;
import app.calendar.fragments.MonthOverviewFragment;
import app.calendar.fragments.SettingsFragment;
import app.ui.listeners.CompletionListener;

import com.zallerel.no.tinycalendar.R;
import com.zallerel.tinycalendar.app.App;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentNavigator {

    /**
     * Because tags are class names, a tag lookup returns one fragment per class even if the list
     * holds more than one.
     */
    private List<Fragment> fragmentStack;
    private CompletionListener listener;
    private Fragment currentFragment;
    private final Context context;

    private FragmentManager fragmentManager;

    public FragmentNavigator(Context context, FragmentManager fragmentManager, CompletionListener listener) {
        this.fragmentManager = fragmentManager;
        this.listener = listener;
        fragmentStack = new ArrayList<>();
        this.context = context;
    }

    /**
     * Adds the fragment on top in the container without removing what is already there, then
     * records it as pushed and current.
     */
    private void addFragment(Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.flContent, fragment, fragment.getClass().getSimpleName());
        transaction.commit();
        fragmentStack.add(fragment);
        currentFragment = fragment;
    }

    private static Date defaultDate()
    {
        return AppDefaults.currentDate;
    }

    // Fragments

    public static Fragment createDetailedMonthFragment() {
        Bundle arguments = new Bundle();
        arguments.putSerializable("DATE", defaultDate());
        Fragment fragment = new MonthCalendarFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static Fragment createMonthPlusDayFragment() {
        Bundle arguments = new Bundle();
        arguments.putSerializable("DATE", defaultDate());
        Fragment fragment = new MonthFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static Fragment createMonthOverviewFragment() {
        Bundle arguments = new Bundle();
        arguments.putSerializable("DATE", defaultDate());
        Fragment fragment = new MonthOverviewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Ids 100, 200 and 1300 match the navigation menu ids; any other stored id throws.
     */
    public static Fragment createPreferredFragment() {
        PreferenceSettings settings = new PreferenceSettings(App.getAppContext());
        int viewId = settings.getPreferredView();
        switch(viewId)
        {
            case 100:
                return createMonthOverviewFragment();
            case 200:
                return createDetailedMonthFragment();
            case 1300:
                return createMonthPlusDayFragment();
            default:
                throw new RuntimeException("PreferredView id was not found");
        }
    }

    /**
     * The stack must not be empty; onBackPressed checks this. The new top is found again through
     * its tag, so it must still be attached and be a BaseDateFragment. currentFragment still
     * points at the popped fragment, so showFragment compares against that fragment's class.
     */
    private void popFragment() {
        Fragment poppedFrag = fragmentStack.get(fragmentStack.size() - 1);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(poppedFrag);
        fragmentStack.remove(fragmentStack.size() - 1);
        transaction.commit();

        if (fragmentStack.size() == 0) {
            listener.onCompleted();
        } else {
            Fragment frag = fragmentStack.get(fragmentStack.size() - 1);
            BaseDateFragment addedFrag = (BaseDateFragment) fragmentManager.findFragmentByTag(frag.getClass().getSimpleName());
            addedFrag.setupNavigation();
            if (AppDefaults.RESUME_HOOK_ENABLED) addedFrag.onDateRefresh();
            showFragment(addedFrag);
        }
    }

    /**
     * Returns false when nothing has been shown yet, which sends showFragment down the
     * remove-and-add path.
     */
    private boolean isDifferentFragment(Fragment newFragment) {
        return (currentFragment != null) && !currentFragment.getClass().getSimpleName().equals(newFragment.getClass().getSimpleName());
    }

    /**
     * Hides the current fragment and shows the existing instance in place of newFragment,
     * refreshing its date first when the hook is enabled; fragmentStack is not changed here.
     */
    private void replaceFragment(Fragment newFragment, Fragment existingFragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(currentFragment);
        if (existingFragment != null) {
            if (AppDefaults.RESUME_HOOK_ENABLED) ((BaseDateFragment) existingFragment).onDateRefresh();
            newFragment = existingFragment;
            transaction.show(newFragment);
        } else {
            transaction.replace(R.id.flContent, newFragment, newFragment.getClass().getSimpleName());
        }
        transaction.commit();
        currentFragment = newFragment;
    }

    public void removeAllFragments() {
        removeFragmentIfShown(MonthOverviewFragment.class.getSimpleName());
        removeFragmentIfShown(MonthCalendarFragment.class.getSimpleName());
        removeFragmentIfShown(MonthFragment.class.getSimpleName());
        removeFragmentIfShown(SettingsFragment.class.getSimpleName());
        removeFragmentIfShown(DayEventsFragment.class.getSimpleName());
    }

    /**
     * Keeps the fragment whose simple name equals name, but DayEventsFragment is removed in every
     * case.
     */
    public void removeAllFragmentsExcept(String name) {
        if (!name.equals(MonthOverviewFragment.class.getSimpleName())) {
            removeFragmentIfShown(MonthOverviewFragment.class.getSimpleName());
        }
        if (!name.equals(MonthCalendarFragment.class.getSimpleName())) {
            removeFragmentIfShown(MonthCalendarFragment.class.getSimpleName());
        }
        if (!name.equals(MonthFragment.class.getSimpleName())) {
            removeFragmentIfShown(MonthFragment.class.getSimpleName());
        }
        if (!name.equals(SettingsFragment.class.getSimpleName())) {
            removeFragmentIfShown(SettingsFragment.class.getSimpleName());
        }

        removeFragmentIfShown(DayEventsFragment.class.getSimpleName());
    }

    /**
     * Any exception from popping is shown to the user as a toast of its message instead of
     * propagating.
     */
    public void onBackPressed() {
        try {
            if (fragmentStack.size() == 0) {
                listener.onCompleted();
            } else {
                popFragment();
            }
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Does nothing while the stack is empty, even if the manager holds a fragment with that tag;
     * otherwise it commits a transaction whether or not a fragment was found.
     */
    public void removeFragmentIfShown(String fragmentClassName) {
        // removes the fragment with the given tag when one is attached
        if (fragmentStack.size() > 0) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment frag = fragmentManager.findFragmentByTag(fragmentClassName);
            if (frag != null) {
                transaction.remove(frag);
                fragmentStack.remove(frag);
            }
            transaction.commit();
        }
    }

    /**
     * With no fragment of that class attached, the new one is added on top. With one attached
     * while a different class is showing, the attached instance is shown again. With the same
     * class showing, or none recorded, every known fragment is removed and the new one is added.
     */
    public void showFragment(Fragment newFragment) {
        Fragment existingFragment = fragmentManager.findFragmentByTag(newFragment.getClass().getSimpleName());

        if (existingFragment == null) {
            addFragment(newFragment);
        } else {
            if (isDifferentFragment(newFragment)) {
                replaceFragment(newFragment, existingFragment);
            } else {
                removeAllFragments();
                addFragment(newFragment);
            }
        }
    }
}
