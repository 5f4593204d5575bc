/*
 * Supplies list rows that show each item's title as a label and its text in the row's text field.
 */
package com.galdelin.polizei.bicyclePass.userData;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galdelin.polizei.bicyclePass.R;

import java.util.List;

public class UserDataListAdapter extends ArrayAdapter<UserDataListData> {

	public UserDataListAdapter(Context context, int textViewResourceId, List<UserDataListData> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and `convertView` is ignored, so no views are reused
		// while scrolling.
		ViewGroup rowView = (ViewGroup) ((LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.user_data_list_row, null);

		UserDataListData item = getItem(position);
		TextView rowTitle = (TextView) rowView.findViewById(R.id.user_data_list_row_label);
		rowTitle.setText(item.getTitle());
		TextView rowText = (TextView) rowView.findViewById(R.id.user_data_list_row_text);
		rowText.setText(item.getText());

		return rowView;
	}

}
