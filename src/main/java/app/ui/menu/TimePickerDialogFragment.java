package app.ui.menu;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Lets the user pick a time of day, starting at the time given by setTime, and reports the choice
 * to its target fragment through onActivityResult under HOUR (0-23) and MINUTE.
 */
public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private Date time = new Date();
    private boolean hourClock;
    private String title;

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * True shows the 24-hour picker, false the AM/PM one.
     */
    public void setHourClock(boolean hourClock) {
        this.hourClock = hourClock;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), this,
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), hourClock);
        dialog.setTitle(title);
        return dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Intent intent = new Intent();
        intent.putExtra("HOUR", hourOfDay);
        intent.putExtra("MINUTE", minute);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
    }
}
