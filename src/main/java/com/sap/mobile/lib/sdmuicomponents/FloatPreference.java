package com.sap.mobile.lib.sdmuicomponents;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.supportability.SDMLogger;

/**
 * DialogPreference that holds a float.
 */
public class FloatPreference extends DialogPreference {

    protected SharedPreferences sh;

    protected float             defaultValue;

    protected Context           mContext;

    protected EditText          et;

    protected ViewGroup         layout;

    public FloatPreference(Context context, AttributeSet attrs) {
        // Call superclass and initialize attributes
        super(context, attrs);
        // Reads the float defaultValue from the XML attributes with the android namespace; 0 if
        // absent.
        defaultValue = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
        mContext = context;
        sh = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    protected View onCreateDialogView() {
        int resId = this.getDialogLayoutResource();

        if (resId == 0) {
            // If no dialog layout resource is set we inflate a default view
            layout = new LinearLayout(mContext);
            ((LinearLayout) layout).setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(10, 10, 10, 10);
        }
        else {
            // A dialog layout resource is set, inflate it and use it instead
            layout = (ViewGroup) LayoutInflater.from(mContext).inflate(resId, null);

        }

        // Create the plain edit text
        String key = this.getKey();

        ISDMPreferences pref = new SDMPreferences(mContext, new SDMLogger());
        // The custom EditText carries pref and key so its context menu can reset this same entry.
        et = new SDMEditText(mContext, pref, key);

        et.setSingleLine(true);
        et.setSelectAllOnFocus(true);

        // Allow digits and a decimal point
        InputFilter[] filterArray = new InputFilter[1];
        // Accepts digits and a decimal point but no sign, so negative values can't be typed.
        filterArray[0] = new DigitsKeyListener(false, true);
        et.setFilters(filterArray);

        float val = 0;
        // If there's a shared preferences entry for the key, use it
        if (pref.containsPreference(key)) {
            try {
                // The SharedPreferences value takes precedence; the SDMPreferences value is only
                // the fallback.
                val = sh.getFloat(key, pref.getFloatPreference(key));
            }
            catch (SDMPreferencesException ex) {
                // An unreadable stored value shows as 0, not the XML default.
                val = 0;
            }
        }
        else {
            // Else use the default value from the xml definition
            val = defaultValue;
        }

        // Set the text
        et.setText(new Float(val).toString());

        layout.addView(et);

        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Do the default behavior
        super.onDialogClosed(positiveResult);

        // If the OK button was pressed
        if (positiveResult) {

            // Create a new SharedPreferences.Editor
            SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor edit = sh.edit();

            // Set the new entry as value in the preferences
            try {
                edit.putFloat(this.getKey(), Float.parseFloat(et.getText().toString()));
            }
            catch (NumberFormatException ex) {
                return;
            }

            // Commit the new preference
            edit.commit();
        }
    }

    /**
     * Custom placed EditText that adds a context menu item for resetting to
     * default value
     */
    
    class SDMEditText extends EditText implements MenuItem.OnMenuItemClickListener {

        private ISDMPreferences mPreferences;

        private String          mKey;

        public SDMEditText(Context context, ISDMPreferences preferences, String key) {
            super(context);
            mPreferences = preferences;
            mKey = key;
        }

        @Override
        protected void onCreateContextMenu(ContextMenu menu) {
            super.onCreateContextMenu(menu);
            // Add a new menu item to the context menu
            menu.add("Restore to default").setOnMenuItemClickListener(this);
        }

        public boolean onMenuItemClick(MenuItem item) {
            // Remove previous existing shared preference with this key
            mPreferences.resetPreference(mKey);
            // Set text
            if (mPreferences.containsPreference(mKey)) {

                try {
                    setText(new Float(mPreferences.getFloatPreference(mKey)).toString());
                }
                catch (SDMPreferencesException ex) {
                    // Falls back to the XML default when the reset value can't be read.
                    setText(new Float(defaultValue).toString());
                }
            }
            else {
                setText(new Float(defaultValue).toString());
            }

            return true;
        }
    }
}
