/*
 * Drives CrystalActivity against signed-in data: it waits for the first figures to load, then
 * opens the date dialog and taps days in its calendar grid to ask for a range or a single day, and
 * checks the formatted figures in the report's text views. Every pick reads whichever dialog was
 * shown last, so each call must follow the click that opens that dialog. text reads any view by id
 * as a string.
 */
package com.solnodor.sellersbussiness.butler.crystal.view;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;
import android.widget.TextView;

import com.solnodor.sellersbussiness.R;
import com.solnodor.sellersbussiness.support.AppTest;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The sales report, for yesterday, for a picked range, and for a day without figures. */
public class CrystalActivityTest extends AppTest {

    private static String text(CrystalActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Picks the day daysAgo days before today in the date dialog now shown. */
    private static void pick(int daysAgo) {
        // The cast is unchecked, so a ClassCastException here means the click before did not open
        // the date dialog.
        CrystalDateDialogView dialog = (CrystalDateDialogView) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        String want = CrystalActivity.formatDate(day.getTime());
        GridView grid = dialog.findViewById(R.id.calendar);
        String month = ((TextView) dialog.findViewById(R.id.calendarCenter)).getText().toString();
        // The centre label is compared as a prefix of the formatted wanted day. When the day is
        // not in the month shown, for example yesterday on the 1st, one tap on the left arrow
        // moves back a month. Only that one step back is taken, so a day two months back ends in
        // the AssertionError below.
        if (!want.startsWith(month)) {
            dialog.findViewById(R.id.calendarLeft).performClick();
        }
        // Padding cells hold null dates and are skipped. The first cell whose formatted date
        // matches is clicked, with its position passed as both position and id.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Date d = (Date) grid.getAdapter().getItem(i);
            if (d != null && CrystalActivity.formatDate(d).equals(want)) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + want + " in the calendar");
    }

    @Test
    public void showsYesterdayThenAPickedRange() {
        signIn();
        CrystalActivity a = Robolectric.buildActivity(CrystalActivity.class).setup().get();
        // The first load shows yesterday. The wait ends only when the visitors field reads 520,
        // and the three assertions after it rely on their fields being filled by then.
        waitUntil(() -> text(a, R.id.uv_2).equals("520"));
        assertEquals("￥3,125.5", text(a, R.id.xxe_2));
        assertEquals("5.00%", text(a, R.id.zhl_2));
        assertEquals("26", text(a, R.id.ddl_2));

        a.findViewById(R.id.crystal_some).performClick();
        // Two taps choose the range: first the start two days back, then the end one day back,
        // each in the dialog shown at that moment.
        pick(2);
        pick(1);
        waitUntil(() -> text(a, R.id.uv_2).equals("1,000"));
        assertEquals("￥5,605.5", text(a, R.id.xxe_2));
        assertEquals("4.70%", text(a, R.id.zhl_2));
        assertEquals("￥119.27", text(a, R.id.kdj_2));
        // dateData is polled on its own because the text figures can be ready before it. A two-day
        // range gives two labels, and the second must match the end-date view.
        waitUntil(() -> a.dateData != null && a.dateData.length == 2);
        assertEquals("480", a.chartData.get(2)[0]);
        assertEquals(text(a, R.id.crystal_data_e), a.dateData[1]);
    }

    @Test
    public void aDayWithoutFiguresShowsNone() {
        signIn();
        CrystalActivity a = Robolectric.buildActivity(CrystalActivity.class).setup().get();
        waitUntil(() -> text(a, R.id.uv_2).equals("520"));
        // Tapping the single-date view opens the dialog for one day. Picking today, which has no
        // figures, sets every field to 暂无 and the date label to today's formatted date.
        a.findViewById(R.id.crystal_data_2).performClick();
        pick(0);
        waitUntil(() -> text(a, R.id.uv_2).equals("暂无"));
        assertEquals(CrystalActivity.formatDate(new Date()), text(a, R.id.crystal_data_1));
        assertEquals("暂无", text(a, R.id.xxe_2));
        assertEquals("暂无", text(a, R.id.zhl_2));
    }
}
