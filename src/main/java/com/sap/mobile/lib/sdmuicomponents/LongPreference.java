package com.sap.mobile.lib.sdmuicomponents;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sap.mobile.lib.sdmconfiguration.ISDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferences;
import com.sap.mobile.lib.sdmconfiguration.SDMPreferencesException;
import com.sap.mobile.lib.supportability.SDMLogger;

/**
 * Dialog preference that edits one long value. The value is stored in the default
 * SharedPreferences under this preference's key, and an SDM preference with the same key serves as
 * a fallback.
 */
public class LongPreference extends DialogPreference  
{
	protected Long defaultValue = null;
	protected Context mContext;
	protected SharedPreferences sh;
	protected EditText et;
	protected ViewGroup layout;

	public LongPreference(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		// The XML defaultValue attribute is read as raw text. Text that is missing or does not
		// parse as a long gives 0, as in IntegerPreference.
		String deftext = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
		try
		{
			defaultValue = Long.parseLong(deftext);
		} 
		catch (NumberFormatException nfe)
		{
			defaultValue = 0L;
		}
		mContext = context;
		sh = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	@Override
	protected View onCreateDialogView()  
	{		
		int resourceId = getDialogLayoutResource();
		// A layout resource id of 0 means none was configured, so a plain vertical LinearLayout is
		// built in code.
		if (resourceId==0) //if we do not have resource for ui we create simple ui
		{
			layout = new LinearLayout(mContext);
			((LinearLayout)layout).setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(10, 10, 10, 10);
		} else { //if we have resource we perform inflate
			layout = (ViewGroup)LayoutInflater.from(mContext).inflate(resourceId, null);
		}
			
		String key = this.getKey();
		ISDMPreferences sdmPref = new SDMPreferences(mContext, new SDMLogger());
		// The edit field carries the SDM preferences and key so its context menu can restore the
		// SDM default.
		et = new SDMEditText(mContext, sdmPref, key);
		et.setSingleLine(true);
		et.setSelectAllOnFocus(true);
		// DigitsKeyListener used as an InputFilter drops every typed or pasted character that is
		// not a digit, so no sign or separator can be entered.
		DigitsKeyListener dsl = new DigitsKeyListener();
		InputFilter[ ] filterArray = new InputFilter[1];
		filterArray[0] = dsl;
		
		et.setFilters(filterArray);
		
		// This first read is overwritten by the branch below on every path, but it runs before
		// that branch and always calls getLong.
		Long l = Long.valueOf(sh.getLong(key, defaultValue));		
		
		// Check whether the SDM preferences contain this key
		if (sdmPref.containsPreference(key))
			try {
				// A stored SharedPreferences value wins; the SDM long value is used only when the
				// key has never been saved locally.
				l = sh.getLong(key, sdmPref.getLongPreference(key));
			} catch (SDMPreferencesException ex) {
				// The SDM value could not be read, so the field shows 0 rather than the XML
				// default.
				l = 0L;
			}
		else
			l = defaultValue;
		
		et.setText( (new Long(l)).toString());
		layout.addView(et); 		

		return layout;
	}
	
	/**
	 * Only a positive close persists anything. Cancelling leaves the stored value untouched.
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult)  
	{
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// store the entered value
			Editor ed = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
			// The text is parsed as typed. The digit filter keeps it numeric, but the text may
			// still be empty or exceed the long range, in which case nothing is stored.
			long l;
			try {
				l = Long.parseLong(et.getText().toString());
			} catch (NumberFormatException nfe) {
				return;
			}
			ed.putLong(getKey(), l);					
			// commit() writes synchronously, so the value is on disk before the dialog finishes
			// closing.
			ed.commit();
		}
	}
	
	class SDMEditText extends EditText implements OnMenuItemClickListener
	{
		private ISDMPreferences mPreferences;
		private String mKey;

		public SDMEditText(Context context, ISDMPreferences preferences, String key) {
			super(context);
			mPreferences = preferences;
			mKey = key;
		}

		@Override
		protected void onCreateContextMenu(ContextMenu menu) {
			super.onCreateContextMenu(menu);
			menu.add("Restore to default")
				.setOnMenuItemClickListener(this);
		}
		
		/**
		 * The SDM preference is reset first, so the value read back afterwards is its default, not
		 * the user's last entry. Only the field text changes; nothing is saved until the dialog is
		 * confirmed.
		 */
		public boolean onMenuItemClick(MenuItem item) {
			mPreferences.resetPreference(mKey);
			if (mPreferences.containsPreference(mKey))
				try {
				this.setText(mPreferences.getLongPreference(mKey).toString());
			} catch (SDMPreferencesException e) {
				this.setText((new Long(defaultValue)).toString());
			}
			else
				this.setText((new Long(defaultValue)).toString());
			return true;
		}
		
	}
}
