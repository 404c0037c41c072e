/*
 * Checks three static helpers of Global: today's Solar Hijri date, setting a typeface through
 * nested layouts, and deleting a directory's contents. It runs under Robolectric directly rather
 * than through ServerTest, so there is no server and no sign-in.
 */
package com.example.mohsen6558.gasapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.icu.util.Calendar;
import android.icu.util.ULocale;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GlobalTest {

    @Test
    public void nowShamsiDateIsTodayInThePersianCalendar() {
        // ICU's Persian calendar gives an independent reference for today, formatted with the same
        // year/month/day pattern and with its 0-based month made 1-based.
        Calendar persian = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
        persian.setTime(new java.util.Date());
        String expected = String.format("%d/%02d/%02d", persian.get(Calendar.YEAR),
                persian.get(Calendar.MONTH) + 1, persian.get(Calendar.DAY_OF_MONTH));
        assertEquals(expected, Global.NowShamsiDate());
    }

    @Test
    public void setTypefaceReachesNestedTextViews() {
        LinearLayout outer = new LinearLayout(RuntimeEnvironment.getApplication());
        LinearLayout inner = new LinearLayout(RuntimeEnvironment.getApplication());
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        Button button = new Button(RuntimeEnvironment.getApplication());
        inner.addView(text);
        outer.addView(inner);
        outer.addView(button);
        // The TextView sits one layout deeper than the Button, so both passing shows setTypeface
        // descends into child groups.
        Global.setTypeface(outer, Typeface.SERIF);
        for (TextView view : new TextView[]{text, button}) {
            assertEquals(Typeface.BOLD, view.getTypeface().getStyle());
            // 12sp in pixels is 12 times scaledDensity; at a scaledDensity of 1 that is 12.0,
            // within the 0.01 tolerance.
            assertEquals(12f * view.getResources().getDisplayMetrics().scaledDensity, view.getTextSize(), 0.01f);
        }
    }

    @Test
    public void deleteDirectoryLeavesTheFolderEmpty() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bills");
        File sub = new File(folder, "sub");
        assertTrue(sub.mkdirs());
        assertTrue(new File(folder, "a.txt").createNewFile());
        assertTrue(new File(sub, "b.txt").createNewFile());
        assertTrue(Global.deleteDirectory(folder));
        // folder.list() returns null for a missing folder, so a length of 0 also shows the folder
        // itself is kept and only its contents are gone.
        assertEquals(0, folder.list().length);
    }
}
