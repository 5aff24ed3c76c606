/*
 * Builds in code a screen for editing one value chosen through ValueListAdapter's shared delegate:
 * a bold label, an edit field with an OK button, a list label and the list of stored entries. The
 * delegate's value id selects the value type in the type cache, which supplies the labels, the
 * keyboard type and whether the field is enabled. These settings are applied when the views are
 * built and again each time the screen starts. OK validates and stores the trimmed text, then
 * clears the value id and closes, while the menu's edit item toggles the list's delete mode.
 * Static setters hold sizes, texts and icons shared by all instances, and createScreen reads them.
 */
package com.jalleza.gpsattitude;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 
 * <h1>Value Screen</h1>
 * <p>
 * This is the activity that allows the user to edit a value,
 * and also provides a list of the values that have been entered,
 * and this can be used to select a previous value.
 * <p>
 * The value can be a string, integer, or floating point, and
 * values can be editable or non-editable. If a value is not editable,
 * the value field is disabled.
 *
 */

public class ValueScreen extends Screen {

	/**
	 * Optional menu and alert texts set by setText; null selects the built-in English fallbacks.
	 */
	private static String editText = null;
	private static String exitText = null;
	private static String invalidValueText = null;
	
	/**
	 * Icons for the two states of the edit item; when one is null, the item's icon is not changed
	 * for that state.
	 */
	private static Drawable editIcon = null;
	private static Drawable exitIcon = null;
	
	private TextView textViewLabel = null;
	private EditText textViewValue = null;
	private Button okButton = null;
	private TextView listViewLabel = null;
	private ListView listView = null;
	private ValueListAdapter listAdapter = null;
	/**
	 * Kept so the edit item can be retitled later; it stays null until the menu has been created.
	 */
	private Menu optionMenu = null;
	
	/**
	 * The Activity Life Cycle Calls onCreate when the activity is created
	 * this is called only on creation of the class instance, not every time
	 * the activity is displayed.
	 */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createScreen();
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	String edit = "Edit";
    	if (editText != null) {
    		edit = editText;
    	}
        // Uses the platform edit id so that onOptionsItemSelected can recognise this item.
        MenuItem editItem = menu.add(0, android.R.id.edit, 0, edit);
        if (editIcon != null) {
        	editItem.setIcon(editIcon);
        }
        editItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        optionMenu = menu;
        
		return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	int id = item.getItemId();
    	// Delete mode toggles only when the delegate reports that entries of the current value can
    	// be deleted; otherwise the tap is still reported as handled.
    	if (id == android.R.id.edit) {
    	  	if (ValueListAdapter.dataDelegate.valueAtIndexCanBeDeleted(ValueListAdapter.dataDelegate.getValueId())) {
        		// Leaving edit mode restores the Edit title and icon, and entering it sets the
        		// Exit ones; the item is taken as the first entry of the stored menu.
        		if (listAdapter.getEditing()) {
        			if (editIcon != null) {
        				optionMenu.getItem(0).setIcon(editIcon);
        			}
        			MenuItem mi = optionMenu.getItem(0);
        			String edit = "Edit";
        			if (editText != null) {
        				edit = editText;
        			}
        			mi.setTitle(edit);
        			listAdapter.setEditing(false);
        		} else {
        			if (exitIcon != null) {
        				optionMenu.getItem(0).setIcon(exitIcon);
        			}
        			MenuItem mi = optionMenu.getItem(0);
        			String exit = "Exit";
        			if (exitText != null) {
        				exit = exitText;
        			}
        			mi.setTitle(exit);
        			listAdapter.setEditing(true);
        		}
    		}
        	handled = true;
    	} else if (id == android.R.id.home) {
			finish();
			handled = true;
		}
    	if (!handled) {
    		handled = super.onOptionsItemSelected(item);
    	}
    	return handled;
    }
    
    /**
     * The Activity lifecycle calls onStart just before it is displayed.
     */
    @Override
    protected void onStart() {
    	// Repeats the setup done in createScreen each time the screen becomes visible, so it
    	// reflects the delegate's value id at that moment.
    	super.onStart();
    	setTextViewLabel();
        setTextViewValue();
        setKeyboardType();
        setListLabel();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// Make sure the value ID is not retained once the screen closes; a screen only hidden keeps it.
		if (isFinishing()) ValueListAdapter.dataDelegate.setValueId(0);
    }

    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean processed = false;
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Make sure the value ID is not retained.
				ValueListAdapter.dataDelegate.setValueId(0);
				finish();
				processed = true;
				break;
		}
		if (!processed) {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
    }
    
	/**
	 * The cached input type picks the keypad, for example a number pad with sign or decimal flags
	 * for numeric types.
	 */
	private void setKeyboardType() {
        if (textViewValue != null && listAdapter != null && ValueListAdapter.dataDelegate != null) {
	        int valueId = ValueListAdapter.dataDelegate.getValueId();
	        int keyboardType = ValueListAdapter.dataDelegate.getValueTypeCache().getValueTypeKeyboardType(valueId);
	        textViewValue.setInputType(keyboardType);
        }
    }
    
	private void setListLabel() {
        if (listAdapter != null && ValueListAdapter.dataDelegate != null) {
	        int valueId = ValueListAdapter.dataDelegate.getValueId();
	        String listLabel = ValueListAdapter.dataDelegate.getValueTypeCache().getListLabel(valueId);
	        // A null list label leaves the view's existing text.
	        if (listLabel != null) {
	        	listViewLabel.setText(listLabel);
	        }
        }
    }
	
    private void setTextViewLabel() {
        if (listAdapter != null && ValueListAdapter.dataDelegate != null) {
        	String valueLabel = null;
        	int valueId = ValueListAdapter.dataDelegate.getValueId();
        	valueLabel = ValueListAdapter.dataDelegate.getValueTypeCache().getValueTypeLabel(valueId);
        	if (valueLabel != null) {
        		textViewLabel.setText(valueLabel);
        	}
        }
    }
    
    /**
     * Returns true only when the trimmed text is non-empty and passes valueIsValid for the current
     * id. Empty text fails without an alert, and invalid text shows one. For example, "  12 " is
     * checked and stored as "12".
     */
    private boolean saveTextViewValue() {
    	boolean saved = false;
        if (listAdapter != null && ValueListAdapter.dataDelegate != null) {
        	// Reads the field through the adapter, which holds the same EditText created in
        	// createScreen.
        	String value = listAdapter.textViewValue.getText().toString().trim();
        	if (value.length() > 0) {
	        	int valueId = ValueListAdapter.dataDelegate.getValueId();
	        	if (ValueListAdapter.dataDelegate.getValueTypeCache().valueIsValid(valueId, value)) {
		        	ValueListAdapter.dataDelegate.setStringValue(valueId, value);
		        	saved = true;
	        	} else {
		        	String invalidValueMsg = "Value is not valid";
		        	if (invalidValueText != null) {
		        		invalidValueMsg = invalidValueText;
		        	}
		        	AndroidUtils.getInstance().displayAlertMsg(invalidValueMsg, true);
	        	}
        	}
        }
        return saved;
    }   
    
    private void setTextViewValue() {
        if (textViewValue != null && listAdapter != null && ValueListAdapter.dataDelegate != null) {
        	int valueId = ValueListAdapter.dataDelegate.getValueId();
        	String value = ValueListAdapter.dataDelegate.getStringValue(valueId);
        	boolean editable = ValueListAdapter.dataDelegate.getValueTypeCache().getValueTypeEditable(valueId);
        	// A null stored value keeps whatever text the field already holds.
        	if (value != null) {
            	textViewValue.setText(value);
            }
        	// Non-editable types disable typing; list taps still set the field's text through the
        	// adapter.
        	textViewValue.setEnabled(editable);
        }
    }   
    
    private void handleClick(View v) {
    	// Only the OK button is wired to this handler; a failed save keeps the screen open for
    	// correction.
    	if(v.equals(okButton)) {
    		if (saveTextViewValue()) {
    			if (listAdapter != null && ValueListAdapter.dataDelegate != null) {
    				// Clears the selection before closing, as the back key does.
    				ValueListAdapter.dataDelegate.setValueId(0);
    			}
				finish();
    		}
    	}
    }
    
    /**
     * The whole layout is built in code from the shared sizes set by setDims, so those must be set
     * before the screen is created.
     */
    private void createScreen() {	     
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params;
        
        textViewLabel = new TextView(this);
        textViewLabel.setTypeface(null, Typeface.BOLD);
        textViewLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ValueListAdapter.valueTextSize);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(ValueListAdapter.valueXMargin, ValueListAdapter.valueYMargin, 0, 0);
        mainLayout.addView(textViewLabel, params);
        
        LinearLayout layoutRow = new LinearLayout(this);
        layoutRow.setOrientation(LinearLayout.HORIZONTAL);
        layoutRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLayout.addView(layoutRow);
        
        textViewValue = new EditText(this);
        textViewValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, ValueListAdapter.valueTextSize);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMargins(ValueListAdapter.valueXMargin, 0, 0, ValueListAdapter.valueYMargin);
        layoutRow.addView(textViewValue, params);
        
        okButton = new Button(this);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        okButton.setLayoutParams(params);
        okButton.setText(R.string.ok);
	    okButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		handleClick(v);
        	}
        });
        layoutRow.addView(okButton);
        
        listViewLabel = new TextView(this);
        listViewLabel.setTypeface(null, Typeface.BOLD);
        listViewLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ValueListAdapter.valueTextSize);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(ValueListAdapter.valueXMargin, ValueListAdapter.valueYMargin, 0, ValueListAdapter.valueYMargin);
        mainLayout.addView(listViewLabel, params);
        
        listView = new ListView(this);
        listView.setVerticalScrollBarEnabled(false);
        listView.setScrollbarFadingEnabled(false);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(ValueListAdapter.valueXMargin, ValueListAdapter.valueYMargin, ValueListAdapter.valueXMargin, 0);
        mainLayout.addView(listView, params);
        
        // The adapter is created before the set* calls below because each of them returns early
        // while listAdapter is null.
        listAdapter = new ValueListAdapter(this, textViewValue);
        listView.setAdapter(listAdapter);
        
        setTextViewLabel();
        setTextViewValue();
        setKeyboardType();
        setListLabel();

        setContentView(mainLayout);
    }
    
    /**
     * Stored in ValueListAdapter's statics so the screen and its rows share one set of dimensions;
     * they are read only when views are built.
     */
    static void setDims(float valueTextSize, int valueXMargin, int valueYMargin, int listHeight) {
    	ValueListAdapter.valueTextSize = valueTextSize;
    	ValueListAdapter.valueXMargin = valueXMargin;
    	ValueListAdapter.valueYMargin = valueYMargin;
    	ValueListAdapter.listHeight = listHeight;
    }
    
    static void setText(String editText, String exitText, String invalidValueText) {
    	ValueScreen.editText = editText;
    	ValueScreen.exitText = exitText;
    	ValueScreen.invalidValueText = invalidValueText;
    }
    
    /**
     * The delete icon goes to the adapter and is applied only to rows built afterwards.
     */
    static void setIcons(Drawable editIcon, Drawable exitIcon, Drawable deleteIcon) {
    	ValueScreen.editIcon = editIcon;
    	ValueScreen.exitIcon = exitIcon;
    	ValueListAdapter.deleteIcon = deleteIcon;
    }
}
