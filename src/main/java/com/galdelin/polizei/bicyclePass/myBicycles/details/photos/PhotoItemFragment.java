/*
 * Gallery page fragment that inflates its layout and shows the Bitmap handed over in its
 * arguments, which the creator must set before the fragment is shown.
 */
package com.galdelin.polizei.bicyclePass.myBicycles.details.photos;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdelin.polizei.bicyclePass.R;

/**
 * One page of the details gallery: shows the Bitmap argument "photo".
 */
public class PhotoItemFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_bicycles_details_photo_item, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.my_bicycles_details_photo_imageView);
        // Reads the Parcelable stored under the key "photo"; with no arguments set, getArguments()
        // returns null and this line throws.
        imageView.setImageBitmap((Bitmap) getArguments().getParcelable("photo"));
        return view;
    }
}
