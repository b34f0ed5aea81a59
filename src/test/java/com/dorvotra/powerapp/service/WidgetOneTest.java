/*
 * Checks PowerWidgetOne, fetched as service "pexWidgetOne", through calls that take the handle h
 * of a started WindowActivity. Some calls return strings or ints directly. Others start Intents
 * that next() pops from the activity shadow in call order, touch files under the app's files
 * directory, exit the process, or write to the calendar. Calendar writes go to Cal, an in-memory
 * ContentProvider registered under CalendarContract.AUTHORITY, so row order and ids can be
 * asserted.
 */
package com.dorvotra.powerapp.service;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.Settings;

import com.dorvotra.powerapp.AppDefine;
import com.dorvotra.powerapp.AppTest;
import com.dorvotra.powerapp.activity.WindowActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.*;
import java.util.*;
import java.util.zip.*;

@RunWith(RobolectricTestRunner.class)
public class WidgetOneTest {
    WindowActivity a;
    PowerWidgetOne w;
    int h;

    @Before
    public void setUp() {
        a = AppTest.start();
        w = AppTest.service("pexWidgetOne");
        h = AppTest.handle(a);
    }

    /**
     * Each call removes the returned Intent from the shadow's queue, so the assertions must follow
     * the order in which the Intents were started.
     */
    Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void values() {
        assertEquals("1", w.isPushEnabled(h));
        shadowOf(a.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // The push flag tracks NotificationManager's enabled state: "1" when notifications are
        // enabled, "0" when they are not.
        assertEquals("0", w.isPushEnabled(h));
        assertEquals(w.getDeviceID(h), w.getDeviceID(h));
        assertEquals("1", w.getPlatform(h));
    }

    @Test
    public void intents() throws Exception {
        w.openSysSetting(h);
        assertEquals(Settings.ACTION_SETTINGS, next().getAction());
        w.dial(h, "10086");
        assertEquals("tel:10086", next().getDataString());
        // An empty number starts a generic SMS compose Intent, with the text in the sms_body
        // extra; a non-empty number uses an smsto: URI instead.
        w.sendSms(h, "", "hi");
        Intent i = next();
        assertEquals("vnd.android-dir/mms-sms", i.getType());
        assertEquals("hi", i.getStringExtra("sms_body"));
        w.sendSms(h, "10086", "hi");
        assertEquals("smsto:10086", next().getDataString());
        w.openUrl(h, "http://a.cn/");
        assertEquals("http://a.cn/", next().getDataString());
        new File(a.getFilesDir(), "a.apk").createNewFile();
        w.installApp(h, a.getFilesDir() + "/a.apk");
        // The APK is exposed through a FileProvider content URI, with the files directory mapped
        // to the "files" path segment.
        assertEquals("content://com.dorvotra.qhyibaoapp.fileprovider/files/a.apk", next().getDataString());
        w.reboot(h);
        assertEquals(WindowActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void files() throws Exception {
        // The returned path is used below with plain string concatenation, so it ends with a
        // separator; the directory it names already exists.
        String p = w.getBasePath(h, "docs");
        assertTrue(new File(p).isDirectory());
        // A name containing ".." gives null rather than a path outside the base directory.
        assertNull(w.getBasePath(h, "../up"));
        assertEquals("", w.getAppBasePath(h));
        // The run mode is static, so it is reset in finally to keep mode 1 from leaking into later
        // tests.
        AppDefine.setmRunMode(1);
        try {
            assertEquals(a.getFilesDir() + "/www/", w.getAppBasePath(h));
        } finally {
            AppDefine.setmRunMode(0);
        }
        // unzip returns 1 on success and extracts into a folder named after the archive without
        // its ".zip" extension; for example, z.zip holding d/f.txt yields z/d/f.txt.
        assertEquals(1, w.unzip(h, zip(p + "z.zip", "d/f.txt")));
        File f = new File(p, "z/d/f.txt");
        assertEquals(1, f.length());
        // Passing a file that is not a zip archive returns 0.
        assertEquals(0, w.unzip(h, f.getPath()));
    }

    /**
     * Writes a single entry holding one byte (7), which is why the extracted file's length is 1.
     */
    String zip(String path, String entry) throws Exception {
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(path));
        z.putNextEntry(new ZipEntry(entry));
        z.write(7);
        z.close();
        return path;
    }

    @Test
    public void exit() {
        WindowActivity b = AppTest.start();
        // checkPermission allows everything, so only System.exit is blocked; the SecurityException
        // from checkExit lets the test go on and inspect the activities.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) {}
            public void checkExit(int s) { throw new SecurityException(); }
        });
        try {
            w.exit(h);
            fail();
        } catch (SecurityException e) {
            // Both started activities must already be finishing when exit reaches System.exit.
            assertTrue(a.isFinishing() && b.isFinishing());
        } finally {
            // Restoring null lets later tests in the same JVM exit and run normally.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void calendar() {
        Cal c = Robolectric.setupContentProvider(Cal.class, CalendarContract.AUTHORITY);
        shadowOf(a.getApplication()).grantPermissions(READ_CALENDAR, WRITE_CALENDAR, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        w.addCalendarEvent(h, "t", "d", "9000", 2, "cb");
        assertEquals("cb(0)", AppTest.lastJs(a));
        w.addCalendarEvent(h, "t", "d", "5000", 1, "cb");
        // calendar (as sync adapter), event, reminder, event, reminder
        assertEquals(5, c.rows.size());
        // The calendar row was inserted through a URI carrying caller_is_syncadapter=true, which
        // Cal stores under the key "u".
        assertTrue(c.rows.get(0).getAsString("u").contains("caller_is_syncadapter=true"));
        ContentValues e = c.rows.get(1), r = c.rows.get(2);
        assertEquals(1, (int) e.getAsInteger("calendar_id"));
        assertEquals(9000, (long) e.getAsLong("dtstart"));
        assertEquals(2, (int) r.getAsInteger("event_id"));
        // The reminder is given in days: 2 days is 2 * 24 * 60 = 2880 minutes. The second add uses
        // the same account and still totals five rows, so the calendar found by query is reused
        // rather than created again.
        assertEquals(2 * 24 * 60, (int) r.getAsInteger("minutes"));
        w.deleteCalendarEvent(h, "t", "cb");
        // Delete reports the number of events with the given title; both events are titled "t", so
        // the count is 2.
        assertEquals("cb(2)", AppTest.lastJs(a));
        shadowOf(a.getApplication()).denyPermissions(WRITE_CALENDAR);
        w.addCalendarEvent(h, "t", "d", "9000", 2, "cb");
        // Without WRITE_CALENDAR, both add and delete report -6 to whichever callback name they
        // are given.
        assertEquals("cb(-6)", AppTest.lastJs(a));
        w.deleteCalendarEvent(h, "t", "cc");
        assertEquals("cc(-6)", AppTest.lastJs(a));
    }

    /** in-memory calendar: rows in insert order, id = index + 1 */
    public static class Cal extends ContentProvider {
        /**
         * Ids are index + 1, so rows are never removed; delete only clears titles to keep the ids
         * stable.
         */
        List<ContentValues> rows = new ArrayList<>();

        /**
         * Matches only selectionArgs[0] against account_name, so it needs a non-null array with at
         * least one element.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id"});
            for (int i = 0; i < rows.size(); i++)
                if (a[0].equals(rows.get(i).get("account_name"))) c.addRow(new Object[]{i + 1});
            return c;
        }

        public Uri insert(Uri u, ContentValues v) {
            v.put("u", u.toString());
            rows.add(v);
            return ContentUris.withAppendedId(u, rows.size());
        }

        /**
         * Removing "title" instead of the row means a second delete with the same title matches
         * nothing.
         */
        public int delete(Uri u, String s, String[] a) {
            int n = 0;
            for (ContentValues v : rows)
                if (a[0].equals(v.get("title"))) {
                    v.remove("title");
                    n++;
                }
            return n;
        }

        public boolean onCreate() { return true; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        public String getType(Uri u) { return null; }
    }
}
