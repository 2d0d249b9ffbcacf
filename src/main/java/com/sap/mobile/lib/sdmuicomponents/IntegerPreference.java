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
 * DialogPreference that holds an integer.
 */
public class IntegerPreference extends DialogPreference {

    protected int               defaultValue;

    protected Context           mContext;

    protected SharedPreferences sh;

    protected EditText          et;

    protected ViewGroup         layout;

    public IntegerPreference(Context context, AttributeSet attrs) {
        // Call superclass and initialize attributes
        super(context, attrs);
        // Integer default from the XML defaultValue attribute, 0 if missing.
        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
        mContext = context;
        sh = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    protected View onCreateDialogView() {
        int resId = this.getDialogLayoutResource();

        if (resId == 0) {
            // If no dialog layout resource is set, inflate a default view
            layout = new LinearLayout(mContext);
            ((LinearLayout) layout).setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(10, 10, 10, 10);
        }
        else {
            // A dialog layout resource is set, inflate it and use it instead
            layout = (ViewGroup) LayoutInflater.from(mContext).inflate(resId, null);

        }

        // Create the plain edit text
        ISDMPreferences pref = new SDMPreferences(mContext, new SDMLogger());
        String key = this.getKey();
        // The EditText gets the same preferences object so its reset menu acts on this key.
        et = new SDMEditText(mContext, pref, key);

        et.setSingleLine(true);
        et.setSelectAllOnFocus(true);

        // Allow only digits (0-9)
        InputFilter[] filterArray = new InputFilter[1];
        // The plain DigitsKeyListener allows 0-9 only, so no sign or decimal point.
        filterArray[0] = new DigitsKeyListener();
        et.setFilters(filterArray);

        int val = 0;
        // If there's a shared preferences entry for the key, use it
        if (pref.containsPreference(key)) {
            try {
                // The SharedPreferences int wins; getIntPreference only supplies the fallback.
                val = sh.getInt(key, pref.getIntPreference(key));
            }
            catch (SDMPreferencesException ex) {
                val = 0;
            }
        }
        else {
            // Else use the default value from the xml definition
            val = sh.getInt(key, defaultValue);
        }

        // Set the text
        et.setText(new Integer(val).toString());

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
                edit.putInt(this.getKey(), Integer.parseInt(et.getText().toString()));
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
                    // getIntPreference returns an object here, since toString is called on it.
                    setText(mPreferences.getIntPreference(mKey).toString());
                }
                catch (SDMPreferencesException ex) {
                    setText(Integer.toString(defaultValue));
                }
            }
            else {
                setText(Integer.toString(defaultValue));
            }

            return true;
        }
    }
}
