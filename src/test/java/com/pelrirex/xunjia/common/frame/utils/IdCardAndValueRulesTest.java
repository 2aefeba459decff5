/*
 * Plain checks of IdCardValidator, IdCardInfo, CommUtil.isAgeInRange and ValueChecker, with one
 * Robolectric activity to catch the intent that CommUtil.openInternetUrl starts.
 */
package com.pelrirex.xunjia.common.frame.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.pelrirex.xunjia.common.frame.utils.check.ValueChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules the booking and profile screens rest on: ID-card numbers (passengers, child tickets) and value checks. */
@RunWith(RobolectricTestRunner.class)
public class IdCardAndValueRulesTest {

    @Test
    public void idCardNumbers() {
        IdCardValidator v = new IdCardValidator();
        // The check character X is accepted in both upper and lower case.
        assertTrue(v.isValid("11010519491231002X"));
        assertTrue(v.isValid("11010519491231002x"));
        assertFalse("wrong check digit", v.isValid("110105194912310021"));
        assertFalse("no 31 February", v.isValid("110105194902310026"));
        assertFalse("born in the future", v.isValid("440301203001010011"));
        assertFalse(v.isValid("1101051949123100"));
        // The 15-digit number converts to the 18-digit one accepted above, and isValid also
        // accepts the 15-digit form itself.
        assertEquals("11010519491231002X", v.convertToEighteen("110105491231002"));
        assertTrue("old 15-digit number", v.isValid("110105491231002"));

        IdCardInfo info = new IdCardInfo("11010519491231002X");
        assertEquals("女", info.getGender());
        // The number isValid rejected above gives no birth date.
        assertNull(new IdCardInfo("110105194912310021").getBirthDate());
        // child tickets: 2 to 12 years old
        assertTrue(CommUtil.isAgeInRange("110101202006010019"));
        assertFalse(CommUtil.isAgeInRange("11010519491231002X"));
    }

    @Test
    public void valueChecks() {
        // A value of spaces only counts as empty.
        assertTrue(ValueChecker.isAnyEmpty("张经理", "  "));
        assertFalse(ValueChecker.isAnyEmpty("张经理", "13800000001"));
        assertFalse(ValueChecker.isNoneEmpty("张经理", null));
        assertTrue(ValueChecker.isListEmpty(null));
        // A single space comes back as an empty string.
        assertEquals("", ValueChecker.nullToEmpty(" "));
        assertEquals(12, ValueChecker.parseIntOrZero("12"));
        // A value that is not a whole number falls back to the given default.
        assertEquals(5, ValueChecker.parseIntOrDefault("12a", 5));
        assertEquals(0, ValueChecker.parseIntOrZero(null));
    }

    @Test
    public void secureAddressOpensAsGiven() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommUtil.openInternetUrl(activity, "https://b2b.example/m/index");
        // The address must reach the started intent's data unchanged.
        assertEquals("https://b2b.example/m/index", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
