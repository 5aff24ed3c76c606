/*
 * Shows the stored entries for the value selected through a shared static delegate as clickable
 * rows, each a delete button beside a text label. Row count and row text are fetched from the
 * delegate on every call, so the list follows whatever value id the delegate holds. Each row
 * reserves three consecutive view ids, and clicks recover the row position from the clicked view's
 * id. In editing mode the delete buttons show and remove entries; otherwise tapping a row copies
 * its text into the supplied edit field.
 */
package com.jalleza.gpsattitude;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

class ValueListAdapter extends BaseAdapter {

	/**
	 * Shared by every adapter and by ValueScreen; while it is null the list has no rows and clicks
	 * do nothing.
	 */
	static ValueDataDelegate dataDelegate = null;
	static Drawable deleteIcon = null;
	static int valueXMargin = 0;
	static int valueYMargin = 0;
	static float valueTextSize;
	static int listHeight;
	
	/**
	 * Row p uses id 3p for its layout, 3p+1 for its button and 3p+2 for its label, so integer
	 * division by 3 maps either clickable view back to p.
	 */
	private static final int IDS_PER_ROW = 3;

	EditText textViewValue = null;

	private boolean editing = false;
	private Activity activity = null;
	
	ValueListAdapter(Activity activity, EditText textViewValue) {
		this.activity = activity;
		this.textViewValue = textViewValue;
	}
	
	void setEditing(boolean editing) {
		this.editing = editing;
		// Rebinds the visible rows so the delete buttons appear or hide at once.
		notifyDataSetChanged();
	}
	
	boolean getEditing() {
		return editing;
	}
	
	@Override
	public int getCount() {
		
		int count = 0;
		if (dataDelegate != null) {
			int valueId = dataDelegate.getValueId();
			count = dataDelegate.getNumberOfValues(valueId);
		}
		return count;
	}

	/**
	 * Position comes from the id: for example, button id 13 gives 13 / 3 = 4, and row layout id 12
	 * gives the same 4. In editing mode only the button acts, so row taps are ignored.
	 */
	private void handleClick(View view) {
		int id = view.getId();
		int position = id / IDS_PER_ROW;
		if  (editing) {
			if (view instanceof ImageButton && dataDelegate != null) {
				
				int valueId = dataDelegate.getValueId();
				dataDelegate.deleteValueAtIndex(valueId, position);
				// Refreshes the list so the removed entry disappears and the later rows shift up.
				notifyDataSetChanged();
			}
		} else if (textViewValue != null && dataDelegate != null) {
			int valueId = dataDelegate.getValueId();
			String value = dataDelegate.getValueAtIndex(valueId, position);
			textViewValue.setText(value);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int id = (int)getItemId(position);
		ImageButton button = null;
		TextView textViewMyValue = null;
		int itemLayoutId = id;
		int imageId = id + 1;
		int labelId = imageId + 1;
		// A recycled row matches only if it was built for this same position, because its ids
		// depend on the position; otherwise a new row is built below.
		if (convertView != null) {
			button = convertView.findViewById(imageId);
			textViewMyValue = convertView.findViewById(labelId);
		}
		if (button == null) {
			LinearLayout itemLayout = new LinearLayout(activity);
			convertView = itemLayout;
			itemLayout.setId(itemLayoutId);
			itemLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			button = new ImageButton(activity);
			button.setId(imageId);
			if (deleteIcon != null) {
				button.setImageDrawable(deleteIcon);
			}
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, listHeight);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleClick(v);
				}
			});
			itemLayout.addView(button, params);
			
			textViewMyValue = new TextView(activity);
			textViewMyValue.setId(labelId);
			textViewMyValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight, 1.0f);
			itemLayout.addView(textViewMyValue, params);
			
			itemLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					handleClick(v);
				}
			});
		}	
		if (button != null) {
			// Visibility is set on every bind so that reused rows follow the current editing flag.
			button.setVisibility(editing ? View.VISIBLE : View.GONE);
		}
		if (textViewMyValue != null) {
			textViewMyValue.setText(getItem(position).toString());
		}
		return convertView;
	}
	
	@Override
	public Object getItem(int position) {
		String value = null;
		if (dataDelegate != null) {
			int valueId = dataDelegate.getValueId();
			value = dataDelegate.getValueAtIndex(valueId, position);
		}
		return value;
	}

	@Override
	public long getItemId(int position) {
		return (long) position * IDS_PER_ROW;
	}

}
