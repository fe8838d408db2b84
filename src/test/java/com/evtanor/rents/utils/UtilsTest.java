/*
 * Robolectric tests, run under HostRunner, that pin down by example the behaviour of the
 * GeneralUtils, NumberUtils and ImageLibrary helpers, above all where the two parsers and the two
 * array lookups differ on edge inputs. Dates come from the at helper, so each day count depends
 * only on the given fields in the default time zone.
 */
package com.evtanor.rents.utils;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.evtanor.rents.host.HostRunner;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.tordemex.library.utils.GeneralUtils;
import org.tordemex.library.utils.ImageLibrary;
import org.tordemex.library.utils.NumberUtils;

/** Job 22: the utility library's parsing, lookup, email, HTML stripping and day-count rules. */
@RunWith(HostRunner.class)
public class UtilsTest {

    @Test
    public void parseToIntTakesTheFirstRunOfDigits() {
        assertEquals(12, GeneralUtils.parseToInt("ab12c3"));
        // Only the first run is read, so the minus and the 3 after the 5 are ignored.
        assertEquals(5, GeneralUtils.parseToInt("5-3"));
        // A minus directly before the digits is kept, giving -12.
        assertEquals(-12, GeneralUtils.parseToInt("Price -12 USD"));
        assertEquals(0, GeneralUtils.parseToInt("none"));
        assertEquals(0, GeneralUtils.parseToInt(null));

        // NumberUtils keeps minus signs inside the run too.
        assertEquals(-12, NumberUtils.parseToInt("Price -12 USD"));
        assertEquals(7, NumberUtils.parseToInt("v7.2"));
        assertEquals(0, NumberUtils.parseToInt(""));
        try {
            // Unlike GeneralUtils, which gives 5 for this input, NumberUtils must throw.
            NumberUtils.parseToInt("5-3");
            fail();
        } catch (NumberFormatException expected) {
        }
        assertTrue(NumberUtils.isNumeric("-12"));
        // A minus inside the text still counts as numeric, but a decimal point does not.
        assertTrue(NumberUtils.isNumeric("1-2"));
        assertFalse(NumberUtils.isNumeric("1.2"));
        assertFalse(NumberUtils.isNumeric(""));
        assertFalse(NumberUtils.isNumeric(null));
    }

    @Test
    public void findStringInArrayGivesTheFirstIndexOrTheDefault() {
        String[] names = {"a", "b", null, "b"};
        assertEquals(1, GeneralUtils.findStringInArray(names, "b", -1));
        assertEquals(-1, GeneralUtils.findStringInArray(names, "c", -1));
        // A null key gives the default even though the array holds a null.
        assertEquals(9, GeneralUtils.findStringInArray(names, null, 9));
        assertEquals(9, GeneralUtils.findStringInArray(null, "a", 9));
        assertEquals(3, NumberUtils.findStringInArray(new String[] {"x", "y", "z", "w"}, "w", 0));
        // NumberUtils returns the default 0 on a miss, which looks the same as a match at index 0.
        assertEquals(0, NumberUtils.findStringInArray(names, "q", 0));
    }

    @Test
    public void emailNeedsANameADomainAndATopLevelOfTwoToFourLetters() {
        assertTrue(GeneralUtils.isEmailValid("jo.smith-2@mail.rental.example.COM"));
        assertTrue(GeneralUtils.isEmailValid("a_b@x.info"));
        // Top levels of one letter or of six letters are rejected, as are a missing dot, an empty
        // name and a space.
        assertFalse(GeneralUtils.isEmailValid("a@x.c"));
        assertFalse(GeneralUtils.isEmailValid("a@x.museum"));
        assertFalse(GeneralUtils.isEmailValid("a@x"));
        assertFalse(GeneralUtils.isEmailValid("@x.com"));
        assertFalse(GeneralUtils.isEmailValid("a b@x.com"));
    }

    @Test
    public void stripHtmlDropsTagsAndSomeEntitiesAndDecodesTheRest() {
        assertEquals("Lifts for rent", GeneralUtils.stripHtml("<p class=\"x\">Lifts <b>for</b>\n rent</p>"));
        // &amp; is dropped rather than decoded, and &nbsp; becomes a space that is then trimmed.
        assertEquals("A B", GeneralUtils.stripHtml("A &amp;B&nbsp;"));
        assertEquals("5 < 6 \"ok\"", GeneralUtils.stripHtml("5 &lt; 6 &quot;ok&quot;"));
        // An unclosed tag removes everything from its < to the end.
        assertEquals("cut", GeneralUtils.stripHtml("cut<br never closed"));
        assertEquals("", GeneralUtils.stripHtml(null));
    }

    @Test
    public void daysBetweenCountsCalendarDays() {
        // Two hours across midnight still count as one day.
        assertEquals(1, GeneralUtils.daysBetween(at(2013, 3, 9, 23), at(2013, 3, 10, 1)));
        assertEquals(0, GeneralUtils.daysBetween(at(2013, 3, 9, 1), at(2013, 3, 9, 23)));
        // One day to the end of February plus 30 more gives 31; the noon start does not shorten
        // it.
        assertEquals(31, GeneralUtils.daysBetween(at(2013, 2, 28, 12), at(2013, 3, 31, 0)));
        assertEquals(366, GeneralUtils.daysBetween(at(2012, 1, 1, 0), at(2013, 1, 1, 0)));
        // An end before the start gives 0, not a negative count.
        assertEquals(0, GeneralUtils.daysBetween(at(2013, 3, 10, 0), at(2013, 3, 9, 0)));
    }

    @Test
    public void rotatingByNothingLeavesTheOriginalUsable() {
        int[] pixels = {Color.RED, Color.RED, Color.RED, Color.BLUE, Color.BLUE, Color.BLUE};
        Bitmap same = ImageLibrary.rotateBitmap(Bitmap.createBitmap(pixels, 3, 2, Bitmap.Config.ARGB_8888), 0, true);
        assertFalse(same.isRecycled());
        // Row 1 of the 3x2 pixels is blue, so a blue pixel at (0,1) shows the content survived.
        assertEquals(Color.BLUE, same.getPixel(0, 1));
        Bitmap original = Bitmap.createBitmap(pixels, 3, 2, Bitmap.Config.ARGB_8888);
        Bitmap turned = ImageLibrary.rotateBitmap(original, 90, true);
        assertEquals("2x3", turned.getWidth() + "x" + turned.getHeight());
        // A real rotation with the flag true recycles the source; the rotation by 0 above did not.
        assertTrue(original.isRecycled());
    }

    private static Date at(int year, int month, int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Months are passed 1-based here, while Calendar counts them from 0; clear() has already
        // zeroed the smaller fields.
        calendar.set(year, month - 1, day, hour, 0);
        return calendar.getTime();
    }
}
