package in.dorberia.instantinventory.util;

import android.content.Context;
import android.os.Build;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference whose choices come from LanguageList instead of XML attributes.
 */
public class LanguagePreference extends ListPreference {

	public LanguagePreference(Context context) {
		super(context);
		init();
	}

	public LanguagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/*
	 * This is used to initialize all the values specific to this preference
	 * Entries and entry values the possible human display strings and internal values.
	 */
	protected void init(){
		setEntries(LanguageList.getHumanReadable());
		setEntryValues(LanguageList.getMachineReadable());
		setDefaultValue("");
		// "%s" makes the summary show the display text of the currently selected entry.
		setSummary("%s");
	}
	/**
     * When picking from list, this method is called, so instead of a non existent hook for an analog to 
     * onSharedPreferenceChanged, we can do stuff here.
     */
	 @Override
	 public void setValue(String value) {
		 if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
			 super.setValue(value);
		 else{
			 // Same as super, except notifyChanged() is only called here if the value changed.
			 String previous = getValue();
		     super.setValue(value);
		     // On older releases value must not be null, since equals is called on it.
		     if (!value.equals(previous)) {
		    	 notifyChanged();
		     }
		 }
	    
	    
	 }
	 
}
