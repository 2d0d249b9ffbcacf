/*
 * A dialog preference that edits a string stored under its key in the default SharedPreferences.
 * Opening the dialog builds a view from the dialog layout resource, or a padded vertical
 * LinearLayout when there is none, and adds a single-line edit field with a restore item in its
 * context menu. Confirming the dialog writes the field's text back under the same key.
 */
package com.sap.mobile.lib.sdmuicomponents;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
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

public class StringPreference extends DialogPreference  
{
	protected String defaultValue = "";
	protected Context mContext;
	protected SharedPreferences sh;	
	protected EditText et;
	protected ViewGroup layout;

	public StringPreference(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		// When the XML defaultValue attribute is absent, this gives null.
		defaultValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
		mContext = context;
		sh = PreferenceManager.getDefaultSharedPreferences(mContext);
	}
	
	@Override
	protected View onCreateDialogView()  
	{		
		int resourceId = getDialogLayoutResource();
		if (resourceId==0) //if we do not have resource for ui we create simple ui
		{
			layout = new LinearLayout(mContext);
			((LinearLayout)layout).setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(10, 10, 10, 10);
		} else { //if we have resource we perform inflate
			layout = (ViewGroup)LayoutInflater.from(mContext).inflate(resourceId, null);
		}
			
		String key = this.getKey();

		ISDMPreferences sdmPrefs = new SDMPreferences(mContext, new SDMLogger());
		et = new SDMEditText(mContext, sdmPrefs, key);
		et.setSingleLine(true);
		et.setSelectAllOnFocus(true);
		String s = sh.getString(key, defaultValue);
		
		// Check whether the SDM preferences contain this key
		if (sdmPrefs.containsPreference(key))
			try {
				// A value already in SharedPreferences wins, and the SDM value is only the
				// fallback when the key was never stored.
				s = sh.getString(key, sdmPrefs.getStringPreference(key));
			} catch (SDMPreferencesException ex) {
				// A failed SDM lookup shows an empty field.
				s = "";
			}
		else
			s =  defaultValue;
		
		et.setText(s);
		// The layout is created anew on each opening, so the field is added to a fresh parent each
		// time.
		layout.addView(et);		

		return layout;
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult)  
	{
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// store the entered value
			Editor ed = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
			// The text is stored exactly as typed, including an empty string.
			ed.putString(getKey(), et.getText().toString());					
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
		
		public boolean onMenuItemClick(MenuItem item) {
			// The SDM preference is reset before being read back, so the field shows the value
			// after the reset. SharedPreferences is untouched until the dialog is confirmed.
			mPreferences.resetPreference(mKey);
			if (mPreferences.containsPreference(mKey))
				try {
				this.setText(mPreferences.getStringPreference(mKey).toString());
			} catch (SDMPreferencesException e) {
				this.setText(defaultValue);
			}
			else
				this.setText(defaultValue);
			// Returning true marks the menu click as handled.
			return true;
		}
	}
}
