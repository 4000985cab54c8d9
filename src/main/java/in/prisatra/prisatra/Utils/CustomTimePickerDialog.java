package in.prisatra.prisatra.Utils;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * A time picker whose minutes move in steps of TIME_PICKER_INTERVAL. The picker holds real
 * minutes, so the listener gets the chosen clock time as it is.
 */
public class CustomTimePickerDialog extends TimePickerDialog {

    public static final int TIME_PICKER_INTERVAL = 5;

    private int mLastMinute;

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, getRoundedMinute(minute), is24HourView);
        mLastMinute = getRoundedMinute(minute);
    }

    /**
     * Rounds up to the next step, within 0-59: 21 gives 25, 58 gives 0.
     */
    public static int getRoundedMinute(int minute) {
        int rounded = ((minute + TIME_PICKER_INTERVAL - 1) / TIME_PICKER_INTERVAL) * TIME_PICKER_INTERVAL;
        return rounded % 60;
    }

    /**
     * Moves a minute that is off the step to the next step in the direction the user turned.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Setting the snapped minute below calls this again, with a minute on the step.
        if (minute % TIME_PICKER_INTERVAL == 0) {
            mLastMinute = minute;
            return;
        }
        int snapped = minute > mLastMinute ? getRoundedMinute(minute) : (minute / TIME_PICKER_INTERVAL) * TIME_PICKER_INTERVAL;
        view.setMinute(snapped);
        mLastMinute = snapped;
    }
}
