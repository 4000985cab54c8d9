package in.prisatra.prisatra.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Utility class which has a set of methods used
 * by lot of other files.
 */
public class AppUtils {

    /**
     * Set the font for the complete list of Text View
     *
     * @param mContext
     * @param mAllTextView
     */
    public static void setFont(Context mContext, ArrayList<TextView> mAllTextView) {
        // The font is loaded outside the try, so a missing DroidSans.ttf asset throws out of this
        // method instead of being logged.
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "DroidSans.ttf");
        // The try covers only the loop. A null list or null element is logged, and the remaining
        // views keep their old typeface.
        try {
            for (TextView textview : mAllTextView) {
                textview.setTypeface(font);
            }
        } catch (Exception e) {
            Log.d("AppUtils", "Error in setting the font");
        }
    }

    /**
     * This will set the font for the edit box
     *
     * @param mContext
     * @param mAllEditTexts
     */
    public static void setFontForEditBox(Context mContext, ArrayList<EditText> mAllEditTexts) {
        // As in setFont, only the loop is guarded, not the asset load.
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "DroidSans.ttf");
        try {
            for (EditText textview : mAllEditTexts) {
                textview.setTypeface(font);
            }
        } catch (Exception e) {
            Log.d("AppUtils", "Error in setting the font");
        }
    }

    /**
     * This will set the font for the buttons
     *
     * @param mContext
     * @param mAllButtons
     */
    public static void setFontForButton(Context mContext, ArrayList<Button> mAllButtons) {
        // As in setFont, only the loop is guarded, not the asset load.
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "DroidSans.ttf");
        try {
            for (Button textview : mAllButtons) {
                textview.setTypeface(font);
            }
        } catch (Exception e) {
            Log.d("AppUtils", "Error in setting the font");
        }
    }

    /**
     * This will set the font for checkbox
     *
     * @param mContext
     * @param mCheckBox
     */
    public static void setFontForCheckbox(Context mContext, CheckBox mCheckBox) {
        // A null checkbox is logged, but a missing font asset still throws.
        Typeface font = Typeface.createFromAsset(mContext.getAssets(), "DroidSans.ttf");
        try {
            mCheckBox.setTypeface(font);
        } catch (Exception e) {
            Log.d("AppUtils", "Error in setting the font");
        }
    }

    /**
     * This will return the date and time from the milliseconds
     *
     * @param milliSeconds Milliseconds
     * @return
     */
    public static String getDateFromMillis(String milliSeconds) {
        // Expects epoch milliseconds as decimal text. Null or non-numeric input throws
        // NumberFormatException, which is not caught here.
        long millsecs = Long.parseLong(milliSeconds);
        Date date = new Date(millsecs);
        // hh is the 12-hour clock and there is no AM/PM marker. For example, "0" formats as "12:00
        // -01/01/1970" in UTC. The device's default time zone and locale apply.
        DateFormat formatter = new SimpleDateFormat("hh:mm -dd/MM/yyyy");
        return formatter.format(date);
    }

    /**
     * Get the date from the milliseconds
     *
     * @param milliSeconds
     * @return
     */
    public static String getDisplayDateFromMillis(String milliSeconds) {
        // Same parsing rule as getDateFromMillis: bad input throws.
        long millsecs = Long.parseLong(milliSeconds);
        Date date = new Date(millsecs);
        // For example, "0" gives "Jan 1, 1970" in UTC with an English locale.
        DateFormat formatter = new SimpleDateFormat("MMM d, yyyy");
        return formatter.format(date);
    }

    /**
     * COncatinate the string with a given delimitter
     *
     * @param mStringList List o strings
     * @param delimitter  Delimitter char
     * @return
     */
    public static String concatStringsWithDelimiter(ArrayList<String> mStringList, String delimitter) {
        // Null or empty gives "", and a single element comes back unchanged. ["a","b","c"] with
        // "," gives "a,b,c". A null element appears as "null".
        String cString = "";
        if (mStringList == null || mStringList.size() == 0) {
            return cString;
        }

        cString += mStringList.get(0);
        for (int i = 1; i < mStringList.size(); i++) {
            cString += delimitter + mStringList.get(i);
        }
        return cString;
    }

    /**
     * Sets ListView height dynamically based on the height of the items.
     *
     * @param listView to be resized
     * @return true if the listView is successfully resized, false otherwise
     */
    public static boolean setListViewHeightBasedOnItems(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter, nothing is measured and the current height is kept.
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                // A null convertView makes the adapter build a fresh view for every row, so the
                // cost grows with the item count.
                View item = listAdapter.getView(itemPos, null, listView);
                // A MeasureSpec of 0 is UNSPECIFIED, so each row reports its natural height with
                // no width limit.
                item.measure(0, 0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = listView.getDividerHeight() *
                    Math.max(numberOfItems - 1, 0);

            // Set list height.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // For example, three rows of 100px with a 2px divider give 300 + 2*2 = 304.
            params.height = totalItemsHeight + totalDividersHeight;
            listView.setLayoutParams(params);
            listView.requestLayout();

            return true;

        } else {
            return false;
        }

    }

    /**
     * Email validation pattern
     **/
    public final static Pattern EMAIL_ADDRESS
            = Pattern.compile(
            "^[a-z0-9!#\\$%&'\\*\\+/=\\?\\^_`\\{\\|}~-]+" +
                    "(\\.[a-z0-9!#\\$%&'\\*\\+/=\\?\\^_`\\{\\|}~-]+)*" +
                    "@[a-z0-9-]+(\\.[a-z0-9-]+)*\\." +
                    "([a-z]{2,})$", Pattern.CASE_INSENSITIVE);

    /**
     * Validating the email object
     *
     * @param target
     * @return
     */
    public static boolean isValidEmail(String target) {
        return target != null && EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Checks whether the current screen is alive or destroyed
     *
     * @param mActivity
     * @return
     */
    public static boolean isActivityAlive(Activity mActivity) {
        return mActivity != null && (mActivity == null || !mActivity.isFinishing());
    }
}
