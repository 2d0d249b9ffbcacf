/*
 * Drives the Integer, Long, Float, String and Boolean preference widgets from attribute sets that
 * give an android key and defaultValue. edit() uses reflection to open the dialog view, read the
 * text field the widget filled in, type a new value and close the dialog as confirmed. The widgets
 * share storage with SDMPreferences, so values set through SDMPreferences show up in the field and
 * confirmed entries can be read back through it. Where SDMPreferences has a stored or built-in
 * value the field shows it instead of the attribute default; for other keys the attribute default
 * is shown. An empty entry leaves the stored value as it was.
 */
package com.sap.mobile.lib.sdmuicomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.supportability.SDMLogger;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SDMPreferenceWidgetsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds the attributes the widget constructors read: the preference key and its default as
     * text.
     */
    private AttributeSet attrs(String key, String defaultValue) {
        return Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, key)
                .addAttribute(android.R.attr.defaultValue, defaultValue).build();
    }

    /** Opens the dialog view, checks the value shown, enters a new one and confirms. */
    private void edit(DialogPreference widget, String shown, String entered) throws Exception {
        // The dialog callbacks are protected on DialogPreference, so they are looked up there and
        // made accessible; Method.invoke still dispatches to the widget's override.
        Method create = DialogPreference.class.getDeclaredMethod("onCreateDialogView");
        create.setAccessible(true);
        create.invoke(widget);
        // getDeclaredField only searches the widget's own class, so the field must be declared
        // there. It is read without setAccessible, which works because this test is in the
        // widgets' package and the field is not private.
        EditText field = (EditText) widget.getClass().getDeclaredField("et").get(widget);
        assertEquals(shown, field.getText().toString());
        field.setText(entered);
        Method close = DialogPreference.class.getDeclaredMethod("onDialogClosed", boolean.class);
        close.setAccessible(true);
        // true means the dialog was confirmed, which is when the widget stores the entered text.
        close.invoke(widget, true);
    }

    @Test
    public void widgetsShowAndStoreTheirSdmPreference() throws Exception {
        SDMPreferences prefs = new SDMPreferences(app, new SDMLogger());
        // Values are stored first so the widgets below must show them rather than their attribute
        // defaults.
        prefs.setLongPreference("SDM_L", 5000000000L);
        prefs.setFloatPreference("SDM_F", 2.5f);
        prefs.setBooleanPreference("SDM_B", true);

        // The attribute default "1" loses to the built-in 1080.
        edit(new IntegerPreference(app, attrs("SDM_CONNECTIVITY_HTTP_PORT", "1")), "1080", "8080");
        // 5000000000 is above Integer.MAX_VALUE (2147483647), so the widget has to read and parse
        // it as a long.
        edit(new LongPreference(app, attrs("SDM_L", "1")), "5000000000", "6000000000");
        edit(new FloatPreference(app, attrs("SDM_F", "1.0")), "2.5", "3.5");
        // The field shows "searchable", the value SDMPreferences gives for this key, not the
        // attribute default "x".
        edit(new StringPreference(app, attrs("SDM_CACHE_PARSER_SEARCH_ATTRIBUTE", "x")), "searchable", "sap:searchable");
        // OTHER has nothing stored, so the field falls back to the attribute default.
        edit(new StringPreference(app, attrs("OTHER", "fallback")), "fallback", "given");

        assertEquals(Integer.valueOf(8080), prefs.getIntPreference("SDM_CONNECTIVITY_HTTP_PORT"));
        assertEquals(Long.valueOf(6000000000L), prefs.getLongPreference("SDM_L"));
        assertEquals(Float.valueOf(3.5f), prefs.getFloatPreference("SDM_F"));
        assertEquals("sap:searchable", prefs.getStringPreference("SDM_CACHE_PARSER_SEARCH_ATTRIBUTE"));
        assertEquals("given", prefs.getStringPreference("OTHER"));

        BooleanPreference check = new BooleanPreference(app, attrs("SDM_B", "false"));
        // Building the view sets the checkbox from the stored true, not from the defaultValue
        // false.
        check.onCreateView(new FrameLayout(app));
        assertTrue(check.isChecked());
    }

    @Test
    public void anEmptyEntryKeepsTheStoredValue() throws Exception {
        SDMPreferences prefs = new SDMPreferences(app, new SDMLogger());
        prefs.setLongPreference("SDM_L", 5L);
        prefs.setFloatPreference("SDM_F", 2.5f);
        // no defaultValue attribute: the field shows 0
        edit(new LongPreference(app, Robolectric.buildAttributeSet().addAttribute(android.R.attr.key, "OTHER_L").build()), "0", "");
        // The stored 5 is shown, and confirming an empty entry must not overwrite it or throw on
        // parsing.
        edit(new LongPreference(app, attrs("SDM_L", "1")), "5", "");
        edit(new IntegerPreference(app, attrs("SDM_CONNECTIVITY_HTTP_PORT", "1")), "1080", "");
        edit(new FloatPreference(app, attrs("SDM_F", "1.0")), "2.5", "");
        // All three stored values survive the empty entries.
        assertEquals(Long.valueOf(5L), prefs.getLongPreference("SDM_L"));
        assertEquals(Integer.valueOf(1080), prefs.getIntPreference("SDM_CONNECTIVITY_HTTP_PORT"));
        assertEquals(Float.valueOf(2.5f), prefs.getFloatPreference("SDM_F"));
    }
}
