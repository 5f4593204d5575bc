/*
 * Supplies a tab pager with four fragments that are created once, each matched by index to a label
 * and an icon passed in by the caller.
 */
package com.galdelin.polizei.bicyclePass;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v13.app.FragmentPagerAdapter;

import com.galdelin.polizei.bicyclePass.info.InfoFragment;
import com.galdelin.polizei.bicyclePass.myBicycles.MyBicyclesFragment;
import com.galdelin.polizei.bicyclePass.passInfo.PassInfoFragment;
import com.galdelin.polizei.bicyclePass.userData.UserDataFragment;

import java.util.ArrayList;

public class IconTabFragmentPagerAdapter extends FragmentPagerAdapter {

    private String[] labels;
    private TypedArray icons;
    private Context context;
    private ArrayList<Fragment> fragments = new ArrayList<>();



    public IconTabFragmentPagerAdapter(FragmentManager fm, Context context, String[] labels, TypedArray icons ) {
        super(fm);
        this.context = context;
        this.labels = labels;
        this.icons = icons;

        // This order sets the tab order, so entry i here must match labels[i] and icon i.
        fragments.add(new MyBicyclesFragment());
        fragments.add(new PassInfoFragment());
        fragments.add(new UserDataFragment());
        fragments.add(new InfoFragment());


    }

    @Override
    public Fragment getItem(int i) {
        // Returns the same stored instance on every call instead of building a new fragment.
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        // The count comes from labels, not fragments, so labels must have at most four entries or
        // getItem throws IndexOutOfBoundsException.
        return labels.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return labels[position];
    }

    public Drawable getPageIcon(int position) {
        // Reads from the TypedArray on each call, so the caller must not recycle icons while this
        // adapter is in use.
        return icons.getDrawable(position);
    }

}
