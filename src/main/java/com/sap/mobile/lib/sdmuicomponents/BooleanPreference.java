package com.sap.mobile.lib.sdmuicomponents;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.supportability.SDMLogger;

/**
 * {@link CheckBoxPreference} implementation that provides restore-to-default
 * functionality. The default value is defined by Shared Preferences, and cannot
 * be defined in the preference.xml file.
 */
public class BooleanPreference extends CheckBoxPreference implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Held to build the long-click dialog, which needs this context.
     */
    protected Context          mContext;

    protected View             mView;

    protected String           key;

    protected ISDMPreferences  pref;

    /**
     * Null means the key had no stored value, so the checkbox state is left as set elsewhere.
     */
    protected Boolean          defaultValue  = null;

    /**
     * Posts the actions chosen in the long-click menu.
     */
    
    protected final Handler    mHandler      = new Handler();

    /**
     * Resets the stored value, then reads it back to update the checkbox; a read failure only
     * prints the trace and leaves the check state unchanged.
     */
    final Runnable             mRestoreDefault = new Runnable() {
                                                   public void run() {
                                                       pref.resetPreference(key);
                                                       try {
                                                           setChecked(pref.getBooleanPreference(key));
                                                       }
                                                       catch (SDMPreferencesException e) {
                                                           e.printStackTrace();
                                                       }
                                                   }
                                               };

    final Runnable             mChangeSelection = new Runnable() {
                                                   public void run() {
                                                       setChecked(!isChecked());
                                                   }
                                               };

    public BooleanPreference(Context context) {
        super(context);
        mContext = context;
    }

    public BooleanPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public BooleanPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Routes view clicks to the normal toggle, since setting a click listener on the view replaces
     * its default handling.
     */
    public void onClick(View view) {
        super.onClick();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // Get the key
        key = getKey();

        // The key is read on every view creation, so the value shown follows the current stored
        // value and not one cached earlier.
        pref = new SDMPreferences(getContext(), new SDMLogger());

        if (pref.containsPreference(key)) {
            // If the preference is set in the shared preferences use it
            try {
                defaultValue = pref.getBooleanPreference(key);
            }
            catch (SDMPreferencesException ex) {
                // A stored value that can't be read as a boolean is shown as unchecked.
                defaultValue = false;
            }
        }

        // If the preference was set earlier set its value
        if (defaultValue != null) {
            // Must run before super.onCreateView so the created view reflects the stored state.
            setChecked(defaultValue);
        }

        // Let the super class do the rest of the job
        mView = super.onCreateView(parent);

        // Set on long click listener
        mView.setOnLongClickListener(this);
        mView.setOnClickListener(this);
        // Return the view
        return mView;
    }

    public boolean onLongClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Shows a menu with all the possible options to edit preference
        String[] item = { "Restore defaults", "" };

        // Set the second menu item to Select or Unselect, depending on the
        // preference
        if (isChecked()) {
            item[1] = "Unselect";
        }
        else {
            item[1] = "Select";
        }
        builder.setTitle("Edit preference");
        builder.setItems(item, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                case 0:
                    // Posted through the Handler so the change runs after the dialog callback
                    // returns.
                    mHandler.post(mRestoreDefault);
                    break;

                case 1:
                    mHandler.post(mChangeSelection);
                    break;

                default:
                    break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        return true;
    }
}
