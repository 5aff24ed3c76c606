package com.jalleza.gpsattitude;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

// Linear Layout to display the data in new rows
// Rows are added using the 'createRow' method
class DataView extends LinearLayout {

	/**
	 * Methods that check this for null do nothing when the view was built without a cache.
	 */
	private DataTypeCache dataTypeCache = null;
	// View delegate
	DataViewDelegate delegate = null;
	// Horizontal margin for rows and divider lines
	static int rowHorMargin;
	// Vertical margin for rows and divider lines;
	static int rowVerMargin;
	// Horizontal margin used for labels and values in edit boxes
	static int labelHorMargin;
	/**
	 * Text size is in pixels and is shared by every DataView. Call setTextDims before creating
	 * rows, or edit boxes and buttons get size 0.
	 */
	static float textSize;
	static int textHorMargin;
	static int textVerMargin;
	// Height of divider line
	static int divHeight;

	// Constructor
	DataView(Context c, DataTypeCache dtc) {
			super(c);
			dataTypeCache = dtc;
			setOrientation(LinearLayout.VERTICAL);
			setBackgroundColor(Color.BLACK);
			LayoutParams lpLin = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			this.setLayoutParams(lpLin);
	}

	// Handle button click
	private void handleClick(View v) {
		if ((v instanceof Button) && (delegate != null)) {
			if (dataTypeCache != null) {
				// The delegate receives the id the cache maps to this button, not the View itself.
				delegate.onClick(dataTypeCache.getId(v));
			}
		}
	}

	// Create a new row to be displayed as a View
	// The label and value on the row are added as TextView
	// The row is appended to this LinearLayout
	View createRow(Context c, String label, String label2, DataType.eViewType viewType, boolean isVertical) {
		View rtnView = null;

		if (c != null) {
			// If the UI direction is LTR then label is on the left
			// If the direction is RTL then label is on the right
			boolean isLTR = AndroidUtils.getInstance().UIisLTR();
			TextView labelView = null;

			LinearLayout linearLayout = new LinearLayout(c);
			LinearLayout.LayoutParams llPar = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 		// Width
					LayoutParams.WRAP_CONTENT);  		// Height
			linearLayout.setOrientation(isVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
			// The bottom margin is 0, so the gap between rows comes from the next row's top
			// margin.
			llPar.setMargins(rowHorMargin, rowVerMargin, rowHorMargin, 0);
			linearLayout.setLayoutParams(llPar);

			// Add the label as a TextView
			if ((viewType != DataType.eViewType.BUTTON) && (label != null) && (!label.isEmpty())) {
				labelView = new TextView(c);
				LinearLayout.LayoutParams llParLabel = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				llParLabel.setMargins(labelHorMargin, 0, 0, 0);
				labelView.setText(label);
				labelView.setTypeface(null, Typeface.BOLD);
				labelView.setTextColor(Color.GREEN);
				labelView.setLayoutParams(llParLabel);
				linearLayout.addView(labelView);
			}
			// Now add the value as a TextView
			if (viewType == DataType.eViewType.LABEL) {
				TextView label2View = new TextView(c);
				LinearLayout.LayoutParams llParLabel2 = null;
				// In a horizontal row with a label, weight 1 with MATCH_PARENT lets the value fill
				// the width left over after the label, so END gravity puts it at the trailing
				// edge.
				if (isVertical || (labelView == null)) {
					llParLabel2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
				} else {
					llParLabel2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT, 1);
				}
				llParLabel2.setMargins(labelHorMargin, 0, labelHorMargin, 0);
				llParLabel2.gravity = Gravity.END;
				if (!isLTR) {
					label2View.setTextDirection(View.TEXT_DIRECTION_RTL);
				}
				label2View.setLayoutParams(llParLabel2);
				if (!isVertical) {
					// If vertical we left justify the text
					label2View.setGravity(Gravity.END);
				}
				label2View.setTextColor(Color.GREEN);
				linearLayout.addView(label2View);
				rtnView = label2View;
			} else if (viewType == DataType.eViewType.EDIT_TEXT) {
					// edit text
					EditText eText = new EditText(c);
					// COMPLEX_UNIT_PX makes textSize a raw pixel count, not a scaled sp value.
					eText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					if (!isLTR) {
						eText.setTextDirection(View.TEXT_DIRECTION_RTL);
					}
					LinearLayout.LayoutParams llParEdit = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT, 1);
					llParEdit.setMargins(textHorMargin,
							0, 0, textVerMargin);
					linearLayout.addView(eText, llParEdit);
					// A null label2 adds no trailing label. An empty string still adds an empty
					// one.
					if (label2 != null) {
						// Add the trailing label
						// We set the margin around this text rather than using padding
						TextView label3View = new TextView(c);
						LinearLayout.LayoutParams llParLabel3 = new LinearLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						llParLabel3.setMargins(0, 0, labelHorMargin, 0);
						label3View.setText(label2);
						label3View.setTypeface(null, Typeface.BOLD);
						label3View.setTextColor(Color.GREEN);
						label3View.setLayoutParams(llParLabel3);
						linearLayout.addView(label3View);
					}
					rtnView = eText;
			} else if (viewType == DataType.eViewType.BUTTON) {
				// button
					Button btn = new Button(c);
					btn.setTextColor(Color.BLACK);
					btn.setBackgroundColor(Color.GREEN);
					btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					LayoutParams lpBtn = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
					btn.setLayoutParams(lpBtn);
					if ((label != null) && (!label.isEmpty())) {
						btn.setText(label);
					}
					btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							handleClick(v);
						}});
					linearLayout.addView(btn);
					rtnView = btn;
				}
			// The row is appended even when no value view was made.
			this.addView(linearLayout);
		}

		return rtnView;
	}

	// Create a divider line as an ImageView
	// This is added to this linear layout
	void createDivider(Context c) {
		if (c != null) {
			ImageView line = new ImageView(c);
			LinearLayout.LayoutParams llParline =
					new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							divHeight);
			llParline.setMargins(rowHorMargin, rowVerMargin, rowHorMargin, rowVerMargin);
			line.setLayoutParams(llParline);
			line.setBackgroundColor(Color.GREEN);
			this.addView(line);
		}
	}

	// Iterate through the data types array to create the rows
	void createRows(Context c, boolean isVertical) {
		if (dataTypeCache != null) {
			int numRows = dataTypeCache.getNumDataTypes();
			for (int i = 0; i < numRows; i++) {
				View v = createRow(c, dataTypeCache.getDataTypeLabelByIndex(i),
						dataTypeCache.getDataTypeLabel2ByIndex(i),
						dataTypeCache.getViewTypeByIndex(i), isVertical);
				// The stored view may be null. Later setRowValue and getRowValue calls for that id
				// then do nothing or return null.
				dataTypeCache.setViewByIndex(i, v);
				// A divider always follows its own row.
				if (dataTypeCache.getDividerByIndex(i)) {
					createDivider(c);
				}
			}
		}
	}

	void createRows(Context c) {
		this.createRows(c, false);
	}

	// Set the value for the row
	// This will be displayed in the second TextView
	void setRowValue(int rowId, String value) {
		if (dataTypeCache != null) {
			View v = dataTypeCache.getView(rowId);
			// Button and EditText extend TextView, so button text and edit box contents are also
			// set and read here.
			if ((v != null) && (v instanceof TextView)) {
				TextView tv = (TextView) v;
				// Null or empty shows the row's placeholder value. Otherwise surrounding spaces
				// are trimmed, e.g. " 12.5 " shows "12.5".
				if ((value != null) && (!value.isEmpty())) {
					tv.setText(value.trim());
				} else {
					tv.setText(dataTypeCache.getDataTypeNullValue(rowId));
				}
			}
		}
	}

	// Set the label2 (trailing label) for the row
	void setRowLabel2(int rowId, String value) {
		if (dataTypeCache != null) {
			// Only the cache is updated; no view is touched here.
			dataTypeCache.setDataTypeLabel2(rowId, value);
		}
	}

	// Get the value for the row
	// This will be displayed in the second TextView
	// If the view is not a text box then return null
	String getRowValue(int rowId) {
		String value = null;

		if (dataTypeCache != null) {
			View v = dataTypeCache.getView(rowId);
			if ((v != null) && (v instanceof TextView)) {
				TextView tv = (TextView) v;
				value = tv.getText().toString();
			}
		}
		return value;
	}

	// Get the view
	View getRowView(int rowId) {
		return dataTypeCache.getView(rowId);
	}

	static void setDims(int rowHorMgn, int rowVerMgn, int labelHorMgn, int divHt) {
		rowHorMargin = rowHorMgn;
		rowVerMargin = rowVerMgn;
		labelHorMargin = labelHorMgn;
		divHeight = divHt;
	}

	static void setTextDims(float txtSize, int txtHorMgn, int txtVerMgn) {
		textSize = txtSize;
		textHorMargin = txtHorMgn;
		textVerMargin = txtVerMgn;
	}

	// Set the label (leading label) to a fixed width
	// If it is too long for the area provided then it will wrap
	void setLabel1FixedWidth(int id, int width) {
		View v = dataTypeCache.getView(id);
		if ((v instanceof TextView) || (v instanceof EditText)) {
			View x = (View) v.getParent();
			if (x instanceof LinearLayout) {
				// Child 0 is the leading label only if the row was created with a non-empty label.
				// Otherwise it is the value view itself, which then gets the width.
				TextView tv = (TextView)((LinearLayout)x).getChildAt(0);
				tv.setWidth(width);
				tv.setGravity(Gravity.END);
			}
		}
	}

	// Set the label2 (trailing label) to be left aligned
	void setLabel2AlignedLeft(int id) {
		View v = dataTypeCache.getView(id);
		if (v instanceof TextView) {
			TextView tv = (TextView) v;
			// LEFT, unlike START, does not flip in RTL layouts.
			tv.setGravity(Gravity.LEFT);
		}
	}

	// Set the inputType for an EditText
	// For number input the raw input type is also set to the phone keypad
	void setEditTextInputType(int id, int inputType) {
		View v = dataTypeCache.getView(id);
		if (v instanceof EditText) {
			EditText et = (EditText) v;
			et.setInputType(inputType);
			// Matches any input type with the number class bit set, including the phone class.
			if ((inputType & InputType.TYPE_CLASS_NUMBER) > 0) {
				// Must come after setInputType: the raw type changes the keyboard shown but keeps
				// the key listener chosen above.
				et.setRawInputType(Configuration.KEYBOARD_12KEY);
			}
		}
	}

}
