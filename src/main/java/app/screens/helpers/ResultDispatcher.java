/*
 * Forwards an activity result to the fragment in the flContent container, dropping cancelled
 * results and doing nothing when the container is empty.
 */
package app.screens.helpers;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zallerel.no.tinycalendar.R;

public class ResultDispatcher {

    public static void dispatchActivityResult(Activity activity, final FragmentManager fm, int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        Fragment frag = fm.findFragmentById(R.id.flContent);

        if (frag != null) {
            frag.onActivityResult(requestCode, resultCode, data);
        }
    }
}
