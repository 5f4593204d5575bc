/*
 * Renders FileOption entries as list rows with an icon, a headline name and a subline, reusing any
 * row view the list hands back. The adapter keeps the same list it passes to ArrayAdapter, so
 * getItem and getView index that list directly.
 */
package com.galdelin.polizei.bicyclePass.filesystem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelin.polizei.bicyclePass.R;

import java.util.List;

public class FileArrayAdapter extends ArrayAdapter<FileOption> {
  private Context context;
  private int layoutResId;
  private List<FileOption> items;
  
  public FileArrayAdapter(Context context, int layoutResId, List<FileOption> items) {
    super(context, layoutResId, items);
    
    this.context = context;
    this.layoutResId = layoutResId;
    this.items = items;
  }
  
  @Override
  public FileOption getItem(int i) {
    return items.get(i);
  }  
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View view = convertView;
    if (view == null) {
      LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      view = layoutInflater.inflate(layoutResId, null);
    }
        
    // The row is inflated only when no recycled view is supplied. Otherwise the old row is
    // refilled, so every field below must be set again on each call.
    FileOption fileOption = items.get(position);
    if (fileOption != null) {
      ImageView iconView = (ImageView) view.findViewById(R.id.imageView_icon);
      TextView tfHeadline = (TextView) view.findViewById(R.id.textView_headline);
      TextView tfSubline = (TextView) view.findViewById(R.id.textView_subline);
        
      iconView.setImageDrawable(fileOption.getIcon());
      tfHeadline.setText(fileOption.getName());
      tfSubline.setText(fileOption.getData());

      // Both branches set a colour because a recycled row keeps the colour of its previous item. A
      // row named "Fahrradpass" or "FAHRRADPASS" turns orange, and every other name turns dark
      // gray.
      if(fileOption.getName().equalsIgnoreCase("fahrradpass"))
        tfHeadline.setTextColor(context.getResources().getColor(R.color.orange));
      else
        tfHeadline.setTextColor(context.getResources().getColor(R.color.darkGray));

    }
    return view;
  }
}
