/*
 * Backs an expandable list of bicycle details in which group titles come from data and each
 * group's rows come from the list at the same index in subdata. A group whose title equals the
 * photos category is drawn as a swipeable photo pager fed from photos, and every other group gets
 * a title header with expand arrows. Each row gets one of three layouts, chosen by its property
 * key: a spinner for the bicycle type, a text area for accessories and damage, and a key/value
 * cell for everything else. The spinner writes each selection back to the database. numPhotos and
 * selectedPhotoIndex are public state shared with callers: the pager updates the selected index,
 * and numPhotos holds the photo count the pager last saw, so that added photos can be detected.
 * destroy empties every list and recycles the bitmaps, so the adapter holds no data afterwards.
 */
package com.galdelin.polizei.bicyclePass.myBicycles.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.galdelin.polizei.bicyclePass.R;
import com.galdelin.polizei.bicyclePass.data.models.BicycleProperty;
import com.galdelin.polizei.bicyclePass.data.types.BicyclePropertyType;
import com.galdelin.polizei.bicyclePass.data.types.CategoryType;
import com.galdelin.polizei.bicyclePass.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;

public class BicycleDetailsExpandableListAdapter extends BaseExpandableListAdapter {

    private static final String LOG_TAG = BicycleDetailsExpandableListAdapter.class.getName();
    private final Context context;
    private final ArrayList<String> data;
    /**
     * Parallel to data: subdata.get(i) holds the rows of group i, so both lists must have the same
     * size and order or the count and lookup methods will index out of range.
     */
    private final ArrayList<ArrayList<BicycleProperty>> subdata;

    /**
     * The same list object is handed to the pager adapter, so photos added here appear in the
     * pager once it is notified.
     */
    public ArrayList<Bitmap> photos;
    private BicycleDetailsImageAdapter bicycleDetailsImageAdapter;

    /**
     * The photo count at the last pager refresh. It is compared with photos.size() to tell whether
     * photos were added.
     */
    public int numPhotos;
    /**
     * Set only by the pager's page listener, so it stays 0 until a page is selected.
     */
    public int selectedPhotoIndex;

    public BicycleDetailsExpandableListAdapter(Context context, ArrayList<String> data, ArrayList<ArrayList<BicycleProperty>> subdata, ArrayList<Bitmap> photos) {
        this.context = context;
        this.data = data;
        this.subdata = subdata;
        this.photos = photos;
    }

    @Override
    public BicycleProperty getChild(int groupPosition, int childPosition) {
        return subdata.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only unique within one group, because the group position is not part of them.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return subdata.get(groupPosition).size();
    }

    @Override
    public int getGroupTypeCount() {
        // Type 0 is the photos gallery and type 1 is an ordinary header. This keeps the list from
        // handing a recycled gallery view to a header group, or the reverse.
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        int type;
        String name = getGroup(groupPosition);
        if (name.equals(CategoryType.photos.getName())) type = 0;
        else type = 1;
        return type;
    }

    @Override
    public int getChildTypeCount() {
        // Three types that match the three layouts chosen in getChildView.
        return 3;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // These checks must match the branches in getChildView, so that a recycled view always has
        // the layout its inflate method expects (for example, the text area layout has no key
        // label).
        BicycleProperty item = getChild(groupPosition, childPosition);
        int type;
        if (item.getKey().equals(BicyclePropertyType.bicycleType.getName())) {
            type = 0;
        } else if (item.getKey().equals(BicyclePropertyType.otherAccessories.getName()) || item.getKey().equals(BicyclePropertyType.damage.getName())) {
            type = 1;
        } else {
            type = 2;
        }
        return type;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        // The same key tests as getChildType pick which of the three layout builders draws this
        // row.
        final BicycleProperty item = getChild(groupPosition, childPosition);
        View rowView;
        if(item.getKey().equals(BicyclePropertyType.bicycleType.getName())) {
            rowView = inflateSpinnerView(groupPosition, childPosition, isLastChild, view, parent);
        } else if (item.getKey().equals(BicyclePropertyType.otherAccessories.getName()) || item.getKey().equals(BicyclePropertyType.damage.getName())) {
            rowView = inflateTextArea(groupPosition, childPosition, isLastChild, view, parent);
        } else {
            rowView = inflateEditText(groupPosition, childPosition, isLastChild, view, parent);
        }
        return rowView;
    }

    /**
     * Inflates the key/value layout only when no view is recycled and caches its widgets in a
     * ChildViewHolder stored as the view's tag. Every call then binds the upper-cased key and the
     * raw value.
     */
    private ViewGroup inflateEditText(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        final ChildViewHolder childViewHolder;
        if (view == null) {
            childViewHolder = new ChildViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.my_bicycles_details_list_cell_edittext, null);
            childViewHolder.keyLabel = (TextView) view.findViewById(R.id.my_bicycles_details_list_cell_key);
            childViewHolder.valueLabel = (TextView) view.findViewById(R.id.my_bicycles_details_list_cell_value);
            childViewHolder.shadow = (ImageView) view.findViewById(R.id.my_bicycles_details_list_cell_dropShadow);
            view.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) view.getTag();
        }
        handleShadow(childViewHolder, childPosition);
        final BicycleProperty item = getChild(groupPosition, childPosition);
        childViewHolder.keyLabel.setText(item.getKey().toUpperCase());
        childViewHolder.valueLabel.setText(item.getValue());

        return (ViewGroup) view;
    }

    /**
     * The text area layout has no key label, so keyLabel stays null in this holder and only the
     * value is bound.
     */
    private ViewGroup inflateTextArea(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        final ChildViewHolder childViewHolder;
        if (view == null) {
            childViewHolder = new ChildViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.my_bicycles_details_list_cell_textarea, null);
            childViewHolder.valueLabel = (TextView) view.findViewById(R.id.my_bicycles_details_list_cell_value);
            childViewHolder.shadow = (ImageView) view.findViewById(R.id.my_bicycles_details_list_cell_dropShadow);
            view.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) view.getTag();
        }
        handleShadow(childViewHolder, childPosition);
        final BicycleProperty item = getChild(groupPosition, childPosition);
        childViewHolder.valueLabel.setText(item.getValue());

        return (ViewGroup) view;
    }

    /**
     * The spinner's adapter is built once per inflated view and kept on recycle. Each bind then
     * selects the entry that matches the stored value.
     */
    private ViewGroup inflateSpinnerView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        final ChildViewHolder childViewHolder;
        if (view == null) {
            childViewHolder = new ChildViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.my_bicycles_details_list_cell_spinner, null);
            childViewHolder.keyLabel = (TextView) view.findViewById(R.id.my_bicycles_details_list_cell_key);
            childViewHolder.spinner = (Spinner) view.findViewById(R.id.my_bicycles_details_list_cell_value);
            // The choices come from the bicycle types string array, so the stored value must equal
            // one of those strings for a matching entry to be found.
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, context.getResources().getStringArray(R.array.myBicycles_details_bicycleTypes));
            childViewHolder.spinner.setAdapter(spinnerArrayAdapter);
            childViewHolder.shadow = (ImageView) view.findViewById(R.id.my_bicycles_details_list_cell_dropShadow);
            view.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) view.getTag();
        }
        handleShadow(childViewHolder, childPosition);
        final BicycleProperty item = getChild(groupPosition, childPosition);
        childViewHolder.keyLabel.setText(item.getKey().toUpperCase());
        ArrayAdapter<String> spinnerArrayAdapter = (ArrayAdapter<String>) childViewHolder.spinner.getAdapter();
        // ArrayAdapter.getPosition returns -1 when the value is not among the choices.
        int spinnerPosition = spinnerArrayAdapter.getPosition(item.getValue());
        childViewHolder.spinner.setSelection(spinnerPosition);
        // The listener is replaced on every bind so that it captures the current item. A recycled
        // spinner therefore writes to the property it now shows, not to an earlier one.
        childViewHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The in-memory property changes before the write. If the update fails, the
                // exception is only printed and the object keeps the new value.
                item.setValue((String) childViewHolder.spinner.getAdapter().getItem(position));
                try {
                    // The database helper is taken and released for each selection; the finally
                    // block releases it even when the update throws.
                    DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
                    Dao<BicycleProperty, Integer> bicyclePropertyDao = databaseHelper.getBicyclePropertyDao();
                    bicyclePropertyDao.update(item);
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    OpenHelperManager.releaseHelper();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return (ViewGroup) view;
    }

    /**
     * Only the first row of each group shows the drop shadow. Later rows hide it with INVISIBLE,
     * which keeps its space in the layout.
     */
    private void handleShadow(ChildViewHolder viewHolder, int childPosition) {
        if (childPosition == 0) {
            viewHolder.shadow.setVisibility(View.VISIBLE);
        } else {
            viewHolder.shadow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        final String name = getGroup(groupPosition);
        // The photos group replaces the usual header with the gallery.
        if (name.equals(CategoryType.photos.getName())) {
            Log.i(LOG_TAG,"photos size: " + photos.size() + " - numPhotos: " + numPhotos );
            // On first inflation this creates the pager and its adapter over the shared photos
            // list, stores the holder in the tag and records the current photo count.
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.my_bicycles_details_list_cell_gallery, null);

                ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewPager);
                // Tracks the visible page so callers can read selectedPhotoIndex.
                viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i2) {

                    }

                    @Override
                    public void onPageSelected(int i) {
                        selectedPhotoIndex = i;
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }
                });
                // Casts the context to Activity to reach its fragment manager, so this adapter
                // must be built with an Activity context.
                bicycleDetailsImageAdapter = new BicycleDetailsImageAdapter(((Activity) context).getFragmentManager(), photos);
                final GroupViewHolder groupViewHolder = new GroupViewHolder();
                groupViewHolder.viewPager = viewPager;
                groupViewHolder.viewPager.setAdapter(bicycleDetailsImageAdapter);
                view.setTag(groupViewHolder);
                this.numPhotos = photos.size();
            } else {
                // A recycled gallery is refreshed 100 ms later through a Handler on the current
                // thread. Parent is cast to ListView, which works because ExpandableListView
                // extends ListView.
                final GroupViewHolder groupViewHolder = (GroupViewHolder) view.getTag();
                final ListView listView = (ListView) parent;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int position = listView.getFirstVisiblePosition();
                        // The refresh runs only while the list's first visible position is 0.
                        if (position == 0) {
                            // This is computed before numPhotos is updated. For example, numPhotos
                            // 2 and 3 photos give true, and the pager scrolls to the last page,
                            // index 2.
                            boolean hasNewPhotos = photos.size() > numPhotos;
                            ((BicycleDetailsImageAdapter) groupViewHolder.viewPager.getAdapter()).data = photos;
                            // Moves the pager's id base so its fragments are rebuilt instead of
                            // reused with stale bitmaps.
                            bicycleDetailsImageAdapter.notifyChangeInPosition(1);
                            groupViewHolder.viewPager.getAdapter().notifyDataSetChanged();
                            if (hasNewPhotos) {
                                groupViewHolder.viewPager.setCurrentItem(groupViewHolder.viewPager.getAdapter().getCount() - 1, true);
                            }
                            numPhotos = photos.size();
                        }
                    }
                }, 100);
            }


        } else {
            // Ordinary category header.
            final GroupViewHolder groupViewHolder;
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.my_bicycles_details_list_groupcell, null);
                groupViewHolder = new GroupViewHolder();
                groupViewHolder.titleLabel = (TextView) view.findViewById(R.id.my_bicycles_details_list_groupcell_titleLabel);
                groupViewHolder.imageView = (ImageView) view.findViewById(R.id.my_bicycles_details_list_groupcell_info_button);
                groupViewHolder.arrow = (ImageView) view.findViewById(R.id.my_bicycles_details_list_groupcell_arrow);
                groupViewHolder.arrowDown = (ImageView) view.findViewById(R.id.my_bicycles_details_list_groupcell_arrow_down);
                view.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) view.getTag();
            }
            groupViewHolder.titleLabel.setText(name.toUpperCase());

            // Exactly one of the two arrows is shown, depending on whether the group is expanded.
            if (isExpanded) {
                groupViewHolder.arrow.setVisibility(View.GONE);
                groupViewHolder.arrowDown.setVisibility(View.VISIBLE);
            } else {
                groupViewHolder.arrow.setVisibility(View.VISIBLE);
                groupViewHolder.arrowDown.setVisibility(View.GONE);
            }

            // Reset to visible because a recycled header may have been hidden for an earlier
            // group. Only the frame number and code number groups keep the info button.
            groupViewHolder.imageView.setVisibility(View.VISIBLE);

            if (name.equals(CategoryType.framenumber.getName())) {
                // Opens SimpleTextActivity with the matching explanation text in the "content"
                // extra, which that screen displays.
                groupViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, SimpleTextActivity.class);
                        intent.putExtra("content", context.getResources().getString(R.string.framenumber_info));
                        context.startActivity(intent);
                    }
                });
            } else if (name.equals(CategoryType.codenumber.getName())) {
                groupViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, SimpleTextActivity.class);
                        intent.putExtra("content", context.getResources().getString(R.string.codenumber_info));
                        context.startActivity(intent);
                    }
                });
            } else {
                groupViewHolder.imageView.setVisibility(View.GONE);
            }
        }


        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Clears the title list, then each row list and the outer row list, and recycles every
     * non-null bitmap that is not yet recycled before emptying photos. The lists were stored by
     * reference, so the caller's lists and the pager's list are emptied too.
     */
    public void destroy() {
        this.data.clear();
        for (ArrayList<BicycleProperty> a : subdata) {
            a.clear();
        }
        subdata.clear();
        for (Bitmap b : photos) {
            if (b != null) {
                if (!b.isRecycled()) b.recycle();
            }
        }
        photos.clear();
    }

    /**
     * Bumps the pager's id base on every call, but notifies the pager only when the photo count
     * differs from numPhotos and is not zero. For example, numPhotos 2 with 3 photos notifies it,
     * while 0 photos does not.
     */
    public void notifyDataSetChanged() {
        if (bicycleDetailsImageAdapter != null) {
            bicycleDetailsImageAdapter.notifyChangeInPosition(1);
            if (photos.size() != numPhotos && photos.size() > 0) {
                bicycleDetailsImageAdapter.notifyDataSetChanged();
            }


        }
        super.notifyDataSetChanged();
    }

    /**
     * Notifies the pager without the count checks in notifyDataSetChanged, so a deletion that
     * leaves no photos still refreshes it.
     */
    public void photoDeleted() {
        if (bicycleDetailsImageAdapter != null)
            bicycleDetailsImageAdapter.notifyDataSetChanged();
    }

    /**
     * The gallery uses only viewPager, and an ordinary header uses the other four fields.
     */
    static class GroupViewHolder {
        TextView titleLabel;
        ImageView imageView;
        ImageView arrow;
        ImageView arrowDown;
        ViewPager viewPager;

    }

    /**
     * Which fields are set depends on the layout: the text area leaves keyLabel null, and only the
     * spinner layout sets spinner.
     */
    static class ChildViewHolder {
        TextView keyLabel;
        TextView valueLabel;
        ImageView shadow;
        Spinner spinner;
    }
}
