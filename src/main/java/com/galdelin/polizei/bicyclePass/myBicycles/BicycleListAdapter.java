/*
 * Shows each stored bicycle as a row with a title, a subtitle and a thumbnail. The thumbnail is
 * the first image file, in alphanumeric order, in the app's image directory whose name contains
 * "bicycle_<uid>_". It is decoded at reduced size, scaled to an 82 by 51 dp cell and cached by
 * file name. A row with no matching image shows the default bike icon.
 */
package com.galdelin.polizei.bicyclePass.myBicycles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdelin.polizei.bicyclePass.Config;
import com.galdelin.polizei.bicyclePass.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import util.comparator.AlphanumericFileSorting;
import util.graphics.BitmapUtil;
import util.math.Size;
import util.unit.DisplayUnitConverter;

public class BicycleListAdapter extends ArrayAdapter<BicycleListData> {
  /**
   * The cache lives only as long as this adapter. MyBicyclesFragment builds a new adapter on each
   * reload, so thumbnails are decoded again after every reload.
   */
  private HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();


  public BicycleListAdapter(Context context, int textViewResourceId, List<BicycleListData> objects) {
    super(context, textViewResourceId, objects);
    

  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    ViewHolder viewHolder;
    // Each row is inflated once and its child views are looked up once. The ViewHolder stored as
    // the tag lets recycled rows skip findViewById.
    if( view == null ) {

      viewHolder = new ViewHolder();

      LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(R.layout.my_bicycles_list_cell, null);
      viewHolder.titleLabel = (TextView) viewGroup.findViewById(R.id.my_bicycles_list_cell_titleLabel);
      viewHolder.subtitleLabel = (TextView) viewGroup.findViewById(R.id.my_bicycles_list_cell_subtitleLabel);

      // Icon: Rad oder Bild
      viewHolder.imageView = (ImageView) viewGroup.findViewById(R.id.myBicycles_list_cell_icon_bike);

      viewGroup.setTag(viewHolder);
      view = viewGroup;
    } else {
      viewHolder = (ViewHolder) view.getTag();
    }

    BicycleListData val = getItem(position);
    viewHolder.titleLabel.setText(val.getTitle());
    viewHolder.subtitleLabel.setText(val.getSubtitle());

    // load image
    File storage = new File(Config.STORAGE_BASE, Config.IMAGE_DIRECTORY);
    // The directory is listed and sorted on every getView call, even when the bitmap is already
    // cached.
    File[] files = storage.listFiles();
    if(files != null && files.length > 0) {
      // Sorting gives a stable order, so the same file counts as the first picture on every call.
      Arrays.sort(files, new AlphanumericFileSorting());							// Sortierung immer gleich		    

      File tmpFile = null;
      for(File f : files) {				
        // The trailing underscore keeps uid 1 from matching the files of uid 12; for example,
        // "bicycle_12_a.jpg" does not contain "bicycle_1_".
        if(f.getName().contains("bicycle_" + val.getUid() + "_")) {
          tmpFile = f;
          break;
        }
      }
      if(tmpFile != null) {								// show first picture
        if(this.bitmapCache.containsKey(tmpFile.getName())) {
          viewHolder.imageView.setImageBitmap(this.bitmapCache.get(tmpFile.getName()));
        } else {
          // First decode with inJustDecodeBounds=true to check dimensions 			
          BitmapFactory.Options options = new BitmapFactory.Options();
          // A bounds-only pass fills outWidth and outHeight without allocating pixels, so the
          // sample size can be chosen before the real decode.
          options.inJustDecodeBounds = true;			
          BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), options);

          // Calculate inSampleSize & decode bitmap
          options.inSampleSize = BitmapUtil.calculateInSampleSize(options, 82, 51);
          // This must be reset, or the second decode would again return no bitmap.
          options.inJustDecodeBounds = false;
          Bitmap bitmap = BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), options);		

          // scale bitmap to cell size
          BitmapUtil bitmapUtil = new BitmapUtil(bitmap);
          Size size = new Size(DisplayUnitConverter.dpToPixel(this.getContext(), 82), DisplayUnitConverter.dpToPixel(this.getContext(), 51));

          Bitmap scaled = bitmapUtil.scaleToSize(size);

          // Only the scaled bitmap is shown and cached, and the decoded one is recycled
          // afterwards.
          bitmap.recycle();          
          viewHolder.imageView.setImageBitmap(scaled);
          this.bitmapCache.put(tmpFile.getName(), scaled);
        }
      }
      else
        viewHolder.imageView.setImageResource(R.drawable.cell_icon_bike); 
    }                  	

    return view;
  }
  
  static class ViewHolder {
    TextView titleLabel;
    TextView subtitleLabel;
    ImageView imageView;
  }
}
