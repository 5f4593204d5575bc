/*
 * Pass information screen whose only wired control, the flyer button, hands the flyer address from
 * string resources to whatever app handles a VIEW intent.
 */
package com.galdelin.polizei.bicyclePass.passInfo;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdelin.polizei.bicyclePass.R;

/**
 * Tells about the bicycle pass; the button opens the flyer.
 */
public class PassInfoFragment extends Fragment {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.pass_info, container, false);

    view.findViewById(R.id.passInfo_button_flyer).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // ACTION_VIEW with the parsed URL lets the system choose the handling app; the address
        // lives in R.string.passInfo_flyer_url, so changing it needs no code change.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.passInfo_flyer_url)));
        startActivity(intent);
      }
    });

    return view;
  }
}
