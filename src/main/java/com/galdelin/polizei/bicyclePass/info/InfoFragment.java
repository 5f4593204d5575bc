/*
 * Shows the info screen as a list built from the info_labels string array: the first two rows
 * carry icons, and the third shows the app version. Tapping row 0 opens LegalActivity, and tapping
 * row 1 offers the recommendation text to apps that accept a share intent. Other rows do nothing
 * when tapped.
 */
package com.galdelin.polizei.bicyclePass.info;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galdelin.polizei.bicyclePass.BuildConfig;
import com.galdelin.polizei.bicyclePass.R;
import com.galdelin.polizei.bicyclePass.myBicycles.MyBicyclesFragment;

import java.util.ArrayList;

public class InfoFragment extends ListFragment {
  private static final String LOG_TAG = MyBicyclesFragment.class.getName();

  private ArrayList<InfoListData> data;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    
    View view = inflater.inflate(R.layout.info, container, false);


    // Icons are assigned by row position, so labels after the second row get no icon.
    int[] srcIds = { R.drawable.cell_icon_bars, R.drawable.cell_icon_envelop };	// 0:legal, 1:recommend

    data = new ArrayList<InfoListData>();
    String[] array = getResources().getStringArray(R.array.info_labels);
    for(int i = 0; i < array.length; ++i) {
      InfoListData tmp = new InfoListData();
      // Rows start disabled, and only index 2 is enabled. InfoListAdapter therefore renders that
      // row with a text line instead of an icon.
      tmp.setEnabled(false);
      tmp.setTitle(array[i]);
      if( i < srcIds.length )
        tmp.setImageSrcId(srcIds[i]);
      if( i == 2 ) {
        tmp.setEnabled(true);
        tmp.setText(BuildConfig.VERSION_NAME);
      }
      data.add(tmp);
    }
    try {
      // If setting the adapter fails, the failure is logged and the view is still returned, with
      // the list left empty.
      setListAdapter(new InfoListAdapter(getActivity(), R.layout.info_list_row, data));
    } catch( Exception e) {
      Log.w(LOG_TAG, "init listAdapter failed");
      e.printStackTrace();
    }    


    return view;
  }

  @Override
  public void onListItemClick (ListView listview, View view, int position, long id) {
    Log.w(LOG_TAG, "onListItemClick " + position);

    // Positions follow the order of info_labels, so reordering that array changes what each tap
    // does.
    switch( position ) {
    case 0:	// legal
      Intent legalIntent = new Intent(getActivity(), LegalActivity.class);
      startActivity(legalIntent);
      break;
    case 1:	// recommend
      Intent sendIntent = new Intent(Intent.ACTION_SEND);

      sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.recommendSubject));
      sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.recommendText));
      // With type text/html the chooser lists only apps that accept that type, and createChooser
      // shows the picker even when a default app exists.
      sendIntent.setType("text/html");
      startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.recommendSelectApp)));


      break;
    }
  }


  public void onRecommendClick(View view) {
    Log.w(LOG_TAG, "onRecommendClick: " + view);

  }
  public void onLegalClick(View view) {
    //Recht
    Intent intent = new Intent(getActivity(), LegalActivity.class);
    startActivity(intent);
  }

}
