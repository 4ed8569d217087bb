/*
 * Process-wide static helpers: integer IDs for the app's screens, a shared stack and current value
 * for those IDs, a long Snackbar shortcut, and two formatters that parse a date string shaped like
 * "weekday, day month two-digit-year time zone-offset" into either a clock time or a short "time
 * ago" label.
 */
package uk.co.garrono.Util;

import android.support.design.widget.Snackbar;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.TimeUnit;

public class GlobalData {
    public static int CURRENT_FRAG = 1;

    public static final int HOME_FRAGMENT =1;
    public static final int News_Fragment =2;
    public static final int TicketFragment =3;
    public static final int SocialFragment =4;
    public static final int MoreFragment =5;
    public static final int HomeDetailFragment =6;
    public static final int StadiumDetailFragment =7;


    /**
     * Static, so every class using GlobalData pushes to and pops from this same stack.
     */
    public static final Stack<Integer> Fragment_Stack = new Stack<>();

    /**
     * Parses with an English locale, then formats as a 12-hour time in the device's default locale
     * and time zone; a string that fails to parse gives "". Example: "Monday, 05 Mar 18 14:30:00
     * +0000" on a UTC device gives "02:30 PM".
     */
    public static String getTime(String date) {
        String time = "";

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMM yy HH:mm:ss Z", Locale.ENGLISH);
            Date d = sdf.parse(date);

            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");

            time = timeFormat.format(d);

        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return time;
    }

    public static void showSnackbar(View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
    }

    public static String getTimeAgoData(String date) {
        String time = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMM yy HH:mm:ss Z", Locale.ENGLISH);

            Date past = sdf.parse(date);
            Date now = new Date();

            // All four counts come from the same truncated now-minus-past gap, and the first unit
            // under its limit wins. Example: a 90-minute gap gives seconds 5400 and minutes 90, so
            // it falls to hours, 1, and returns "1H AGO". A date in the future gives a negative
            // count and so lands in the seconds branch.
            long seconds = TimeUnit.MILLISECONDS.toSeconds(now.getTime() - past.getTime());
            long minutes = TimeUnit.MILLISECONDS.toMinutes(now.getTime() - past.getTime());
            long hours = TimeUnit.MILLISECONDS.toHours(now.getTime() - past.getTime());
            long days = TimeUnit.MILLISECONDS.toDays(now.getTime() - past.getTime());


            if (seconds < 60) {
                time = seconds + "S AGO";
            } else if (minutes < 60) {
                time = minutes + "M AGO";
            } else if (hours < 24) {
                time = hours + "H AGO";
            } else {
                time = days + "D AGO";
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return time;
    }
}
