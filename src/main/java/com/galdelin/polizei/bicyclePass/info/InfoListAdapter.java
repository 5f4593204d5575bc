/*
 * Builds each info row fresh from its InfoListData, inflating a new view on every call instead of
 * reusing convertView. Enabled rows show the label and a text value, and all other rows show the
 * label and an icon from the stored image resource id.
 */
package com.galdelin.polizei.bicyclePass.info;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelin.polizei.bicyclePass.R;

import java.util.List;

public class InfoListAdapter extends ArrayAdapter<InfoListData> {  
  public InfoListAdapter(Context context, int textViewResourceId, List<InfoListData> objects) {
    super(context, textViewResourceId, objects);
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    InfoListData tmp = getItem(position);
    
    LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    ViewGroup view;
    if( tmp.getEnabled() ) {									// enabled

      view = (ViewGroup) layoutInflater.inflate(R.layout.info_list_row, null);

      TextView label_one = (TextView) view.findViewById(R.id.info_rowLabel);      
      // Titles are upper-cased in both layouts, so "Version" displays as "VERSION".
      label_one.setText(tmp.getTitle().toUpperCase());

      TextView label_two = (TextView) view.findViewById(R.id.info_rowText);
      label_two.setText(tmp.getText());
      
    } else {														// disabled
      view = (ViewGroup) layoutInflater.inflate(R.layout.info_list_row_enabled, null);
      
      TextView label_one = (TextView) view.findViewById(R.id.info_rowLabelEnabled);      
      label_one.setText(tmp.getTitle().toUpperCase());
      
      ImageView iconView = (ImageView) view.findViewById(R.id.info_cell_icon);
      // setImageResource takes whatever id the row stores, so every non-enabled row needs an image
      // id set.
      iconView.setImageResource(tmp.getImageSrcId()); 
    }

    return view;
  }
}
