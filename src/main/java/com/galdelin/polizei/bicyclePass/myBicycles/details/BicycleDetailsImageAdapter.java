/*
 * Supplies the gallery's pages, one PhotoItemFragment per bitmap, with the bitmap passed as the
 * "photo" argument. Page ids are baseId plus position, and returning POSITION_NONE makes every
 * notifyDataSetChanged drop and re-add all pages.
 */
package com.galdelin.polizei.bicyclePass.myBicycles.details;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.Log;

import com.galdelin.polizei.bicyclePass.myBicycles.details.photos.PhotoItemFragment;

import java.util.ArrayList;

public class BicycleDetailsImageAdapter extends FragmentPagerAdapter {

    private static final String LOG_TAG = BicycleDetailsImageAdapter.class.getName();
    private long baseId = 0;
    /**
     * Public so the list adapter can point it at its photos list.
     */
    public ArrayList<Bitmap> data;

    public BicycleDetailsImageAdapter(FragmentManager fm, ArrayList<Bitmap> data) {
        super(fm);
        this.data = data;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "Foto "+(position+1);
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = new PhotoItemFragment();
        Bundle args = new Bundle();
        args.putParcelable("photo", data.get(i));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        return baseId + position;
    }

    public void notifyChangeInPosition(int n) {
        Log.w(LOG_TAG, "notifyChangeInPosition");
        // Moves the base past every id in use. For example, with 3 pages, n = 1 and baseId 0, the
        // base becomes 4, and the new ids 4 to 6 do not overlap the old ids 0 to 2, so new
        // fragments are created.
        baseId += getCount() + n;
    }
}
