/*
 * Receives a fragment to switch to.
 */
package app.ui.listeners;

import androidx.fragment.app.Fragment;

public interface FragmentSwitchListener {
    void onFragmentSwitch(Fragment fragment);
}
