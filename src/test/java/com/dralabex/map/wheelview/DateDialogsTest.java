/*
 * Robolectric tests that drive both wheel date dialogs through their own views and check what the
 * select listener receives. Each dialog is shown, the main looper is idled so its wheels are laid
 * out, and wheels are moved with setCurrentItem before the confirm button is clicked. Item counts
 * on the year, month and day adapters show how the limits narrow each wheel as the year or month
 * above it changes.
 */
package com.dralabex.map.wheelview;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/** The two wheel date dialogs: what the caller gets for the date picked within the limits. */
@RunWith(RobolectricTestRunner.class)
public class DateDialogsTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own set-up Activity to
     * use as the dialogs' context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds local-time milliseconds from a 1-based month, since Calendar months start at 0.
     * clear() zeroes seconds and milliseconds, so equal arguments give equal values, which the
     * exact comparison on the DateSelectDialog result depends on.
     */
    private static long millis(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void pickDateDialogReturnsTheDatePickedWithinItsLimits() {
        PickDateDialog dialog = new PickDateDialog(activity);
        dialog.setDateLimit(millis(2024, 3, 15, 0), millis(2025, 6, 20, 0));
        // Months are 1-based here: confirming without moving any wheel gives back month 4.
        dialog.setDate(2024, 4, 10);
        int[] picked = new int[3];
        dialog.setOnSelectListener((y, m, d) -> {
            picked[0] = y;
            picked[1] = m;
            picked[2] = d;
        });
        dialog.show();
        ShadowLooper.idleMainLooper();

        WheelView years = dialog.findViewById(R.id.year_wv);
        WheelView months = dialog.findViewById(R.id.month_wv);
        WheelView days = dialog.findViewById(R.id.day_wv);
        // The limits span 2024 and 2025, so the year wheel has two items.
        assertEquals(2, years.getViewAdapter().getItemsCount());
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertEquals(2024, picked[0]);
        assertEquals(4, picked[1]);
        assertEquals(10, picked[2]);

        // 2025: only January to June, and June only up to the 20th
        years.setCurrentItem(1);
        // With index 1 (2025) the month wheel ends at June, so index 5 is June and day index 19 is
        // the 20th.
        assertEquals(6, months.getViewAdapter().getItemsCount());
        months.setCurrentItem(5);
        assertEquals(20, days.getViewAdapter().getItemsCount());
        days.setCurrentItem(19);
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertEquals(2025, picked[0]);
        assertEquals(6, picked[1]);
        assertEquals(20, picked[2]);

        // back to 2024: March starts on the 15th
        years.setCurrentItem(0);
        // Index 0 (2024) holds March to December, which is 10 months. March 15 comes back even
        // though the month wheel was at index 5, so the month and day wheels go back to the lower
        // limit when the year changes.
        assertEquals(10, months.getViewAdapter().getItemsCount());
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertEquals(3, picked[1]);
        assertEquals(15, picked[2]);
    }

    @Test
    public void dateSelectDialogReturnsTheDayPicked() {
        DateSelectDialog dialog = new DateSelectDialog(activity, "Pick-up");
        // The arguments are start, end and default. Both limits are at 10:00, and the default is
        // March 3 at 15:00.
        dialog.initTime(millis(2024, 3, 1, 10), millis(2024, 3, 11, 10), millis(2024, 3, 3, 15));
        long[] picked = new long[1];
        dialog.setCallBackDateListeren(date -> picked[0] = date);
        dialog.show();
        ShadowLooper.idleMainLooper();

        WheelView day = dialog.findViewById(R.id.pickup_dropoff_date);
        // There is one item per day from March 1 to March 11 inclusive, which makes 11 items. The
        // default day, March 3, is offset 2 from the start.
        assertEquals(11, day.getViewAdapter().getItemsCount());
        assertEquals(2, day.getCurrentItem());
        // not moved: the default time as given
        dialog.findViewById(R.id.pickup_dropoff_sure).performClick();
        assertEquals(millis(2024, 3, 3, 15), picked[0]);

        day.setCurrentItem(9);
        dialog.findViewById(R.id.pickup_dropoff_sure).performClick();
        // Moving to index 9 (March 10) returns midnight of that day, not the 10:00 of the limits
        // or the 15:00 of the default.
        assertEquals(millis(2024, 3, 10, 0), picked[0]);
    }
}
