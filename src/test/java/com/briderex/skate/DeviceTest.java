/*
 * Checks the activity's device queries: device name and identifiers from Build and secure
 * settings, language values per default locale, tablet and controller detection, and the
 * HTTP-style date helpers. Each test resets the process and starts a fresh game. It then changes
 * the simulated device through Robolectric shadows or the default Locale and reads the activity's
 * answers.
 */
package com.briderex.skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest
{
    SkateActivity a;

    @Before
    public void setUp()
    {
        GameHarness.resetProcess();
        a = GameHarness.start();
    }

    /** J15: the device's names and identifiers. */
    @Test
    public void deviceNamesAndIds()
    {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("samsung SM-G");
        // The maker is capitalized and not repeated when the model already starts with it: samsung
        // with "samsung SM-G" gives "Samsung SM-G".
        assertEquals("Samsung SM-G", a.getDeviceName());
        ShadowBuild.setModel("Galaxy");
        // A model without the maker's name gets the capitalized maker prefixed.
        assertEquals("Samsung Galaxy", a.getDeviceName());
        ShadowBuild.setManufacturer("HTC");
        // A maker already in capitals is kept as it is.
        assertEquals("HTC Galaxy", a.getDeviceName());
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
        // The UUID starts with maker and model without spaces, then Build.SERIAL, then ANDROID_ID;
        // only this prefix is checked.
        assertTrue(a.getUUID().startsWith("HTCGalaxy" + Build.SERIAL + "aid"));
        assertNotNull(a.getMACAddress());
        assertEquals("1.0", a.getAppVersion());
    }

    /** J15: language code, suffix, tag and Korean build per locale. */
    @Test
    public void languagePerLocale()
    {
        Locale saved = Locale.getDefault();
        // Each row is the two-letter language, then the expected code, suffix, tag and Korean flag
        // joined by spaces; substring(3) drops the language and its space. French gets all English
        // values, Chinese gets the English code and tag but suffix cn, and only Korean reports a
        // Korean build.
        for (String row : new String[] {"en English en _en false", "ko Korean kr _kr true", "ja Japanese jp _jp false",
                "fr French en _en false", "zh English cn _en false"})
        {
            Locale.setDefault(new Locale(row.substring(0, 2)));
            assertEquals(row.substring(3), a.getLanguageCode() + " " + a.getLanguageSuffix() + " " + a.getLanguageTag() + " " + a.isKoreanBuild());
        }
        // The default locale is process-wide, so it is put back for later tests.
        Locale.setDefault(saved);
    }

    /** J15: tablet screens and controller use. */
    @Test
    public void tabletAndController()
    {
        assertFalse(a.isTabletDevice());
        // The large qualifier gives the configuration a large screen, which the activity counts as
        // a tablet.
        RuntimeEnvironment.setQualifiers("large");
        assertTrue(a.isTabletDevice());
        assertFalse(a.usingController());
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        InputDevice pad = ShadowInputDevice.makeInputDeviceNamed("pad");
        // The mSources field is set directly so the key event appears to come from a directional
        // pad.
        ReflectionHelpers.setField(pad, "mSources", InputDevice.SOURCE_DPAD);
        shadowOf(up).setDevice(pad);
        // One D-pad key press from such a device is enough to turn usingController on.
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, up);
        assertTrue(a.usingController());
    }

    /** J15: HTTP dates, their parsing and comparison. */
    @Test
    public void dates() throws Exception
    {
        long now = System.currentTimeMillis();
        // getDateTime's string is parsed with a US locale so its English day and month names
        // match.
        Date d = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US).parse(a.getDateTime());
        // Five seconds of slack cover the time between the clock readings.
        assertTrue(a.getDateTime().endsWith("GMT") && Math.abs(d.getTime() - now) < 5000);
        assertTrue(Math.abs(a.getEpochTime() - now) < 5000);
        // local is the instant at which the local clock shows t's GMT wall time; in a UTC+2 zone,
        // for example, it is t minus 7200000 ms.
        long t = 1600000000000L, local = t - TimeZone.getDefault().getOffset(t);
        assertEquals(t, a.parseDateFromString("Sun, 13 Sep 2020 12:26:40 GMT").getTime());
        // Without a zone suffix, the string is read in the default zone.
        assertEquals(local, a.parseDateFromString("Sun, 13 Sep 2020 12:26:40").getTime());
        // A cut-off seconds field "4" reads as 4 seconds, 36 seconds before 40, hence 36000 ms
        // earlier.
        assertEquals(local - 36000, a.parseDateFromString("Sun, 13 Sep 2020 12:26:4").getTime());
        // An unparseable string yields about the current time rather than failing.
        assertTrue(Math.abs(a.parseDateFromString("soon").getTime() - now) < 5000);
        // compareDates returns -1 when the first date is earlier and 1 when it is later.
        assertEquals(-1, a.compareDates("Sat, 12 Sep 2020 12:26:40 GMT", "Sun, 13 Sep 2020 12:26:40 GMT"));
        assertEquals(1, a.compareDates("Sun, 13 Sep 2020 12:26:40 GMT", "Sat, 12 Sep 2020 12:26:40 GMT"));
        // The 2020 date is far more than 30 days old; the current time is not.
        assertTrue(a.isDateOlderThanNumDays("Sun, 13 Sep 2020 12:26:40 GMT", 30));
        assertFalse(a.isDateOlderThanNumDays(a.getDateTime(), 30));
    }
}
