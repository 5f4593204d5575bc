/*
 * Lists every bicycle in the database, with a footer row that creates a new bicycle and a
 * long-press menu that deletes one. reload queries all bicycles through the ORMLite DAO and turns
 * each into a BicycleListData. The title comes from the bicycle type property and the subtitle
 * from manufacturer and model, and a fresh BicycleListAdapter is installed. reload runs when the
 * activity is created, on every resume and after each add or delete, so the list follows the
 * database. Tapping a bicycle opens MyBicyclesDetailsActivity with its uid, and the database
 * helper is obtained lazily and released in onDestroy.
 */
package com.galdelin.polizei.bicyclePass.myBicycles;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.galdelin.polizei.bicyclePass.Config;
import com.galdelin.polizei.bicyclePass.R;
import com.galdelin.polizei.bicyclePass.data.BicycleFactory;
import com.galdelin.polizei.bicyclePass.data.models.Bicycle;
import com.galdelin.polizei.bicyclePass.data.models.BicycleProperty;
import com.galdelin.polizei.bicyclePass.data.models.Category;
import com.galdelin.polizei.bicyclePass.data.types.BicyclePropertyType;
import com.galdelin.polizei.bicyclePass.db.DatabaseHelper;
import com.galdelin.polizei.bicyclePass.myBicycles.details.MyBicyclesDetailsActivity;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import util.comparator.AlphanumericFileSorting;

public class MyBicyclesFragment extends ListFragment {
  private static final String LOG_TAG = MyBicyclesFragment.class.getName();

  /**
   * Item id of the only context menu entry.
   */
  private static final int MENU_ID_DELETE = 0x0;

  private ArrayList<BicycleListData> data;
  private BicycleListAdapter listAdapter;

  /**
   * The helper is acquired through OpenHelperManager, which counts references, so the single
   * acquisition made here is paired with the release in onDestroy.
   */
  public DatabaseHelper databaseHelper = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    
    View view = inflater.inflate(R.layout.my_bicycles, container, false);

    ListView listView = (ListView) view.findViewById(android.R.id.list);
    ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.my_bicycles_list_cell_footer, null);
    // The footer is added before any adapter is set. ListView then wraps the adapter and reports
    // id -1 for the footer row.
    listView.addFooterView(viewGroup);


    // Long presses on any list row, the footer included, reach onCreateContextMenu.
    registerForContextMenu(listView);

    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);


    databaseHelper = getHelper();
    try {
      // reload also runs in onResume, so the list is loaded twice when first shown.
      reload();
    } catch (SQLException e) {
      Log.w(LOG_TAG, "reload failed: ");
      e.printStackTrace();
    }
  }


  @Override
  public void onDestroy() {
    if (databaseHelper != null) {
      OpenHelperManager.releaseHelper();
      databaseHelper = null;
    }
    if (this.data != null) {
      this.data.clear();
      this.data = null;
    }
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    try{
      this.reload();
    } catch(SQLException e) {
      Log.w(LOG_TAG, "reload failed: ");
      e.printStackTrace();
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    if( v.getId() == android.R.id.list ) {
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      BicycleListAdapter adapter = (BicycleListAdapter)getListAdapter();
      // The footer's position equals the item count, for example 3 with three bicycles, so it gets
      // no menu.
      if (info.position >= adapter.getCount()) {
        return;   // the footer row "add bicycle" has no entry to delete
      }
      BicycleListData val = adapter.getItem (info.position);			
      menu.setHeaderTitle(val.getTitle());

      menu.add(0, MENU_ID_DELETE, 0, getResources().getString(R.string.deleteEntry));
    }
  }
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

    switch( item.getItemId() ) {
    case MENU_ID_DELETE:
      // For an ArrayAdapter the item id is the position, so info.id indexes data directly.
      this.deleteEntry((int)info.id);
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }		
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    super.onListItemClick(l, v, position, id);

    // The wrapped footer row reports id -1, while bicycle rows report their position.
    boolean footerClicked = id == -1 ? true : false;

    if(footerClicked) {
      this.addEntry();
    } else {
      Intent intent = new Intent(getActivity(), MyBicyclesDetailsActivity.class);
      // position indexes data directly because the footer comes after all bicycle rows.
      intent.putExtra("uid", this.data.get(position).getUid());
      startActivity(intent);
    }

  }

  public void reload() throws SQLException {
    // The same list object is reused and cleared, so the adapter built below sees only the fresh
    // rows.
    if(this.data == null) {
      this.data = new ArrayList<BicycleListData>();
    } else {
      this.data.clear();
    }

    Dao<Bicycle, Integer> bicycleDao = getHelper().getBicycleDao();
    List<Bicycle> bicycleList = bicycleDao.queryForAll();
    for(Bicycle bicycle : bicycleList) {        
      BicycleListData tmp = new BicycleListData();
      tmp.setUid(bicycle.getUid());

      // The subtitle stays as the noValue text when neither manufacturer nor model has a real
      // value.
      String subtitle = getResources().getString(R.string.myBicycles_details_noValue);
      String tempSubtitle = "";

      Collection<BicycleProperty> propertyList = bicycle.getProperties();

      for(BicycleProperty property : propertyList) {
        if(property.getKey() != null) {
          // If several properties carry the bicycle type key, the last one wins. With none, the
          // title stays unset.
          if(property.getKey().equals(BicyclePropertyType.bicycleType.getName())) {
            tmp.setTitle(property.getValue());
          }
          // Values equal to the noValue text are skipped for the subtitle only; the title check
          // above still takes them.
          if(!property.getValue().equals(getResources().getString(R.string.myBicycles_details_noValue))) {				// if value != noValue
            if(property.getKey().equals(BicyclePropertyType.manufacturer.getName())) {		// if key == manufacturer
              // Manufacturer and model are joined in the order the properties arrive, with one
              // space between them; for example, "Acme" then "X1" gives "Acme X1".
              if(!tempSubtitle.equals("")) {
                tempSubtitle += " ";
              }
              tempSubtitle += property.getValue();
            }			
            if(property.getKey().equals(BicyclePropertyType.model.getName())) {			// if key == model
              if(!tempSubtitle.equals("")) {
                tempSubtitle += " ";
              }
              tempSubtitle += property.getValue();		
            }
          }
        }
      }

      if(!tempSubtitle.equals("")) {
        subtitle = tempSubtitle;					// set temporary subtitle	
      }

      tmp.setSubtitle(subtitle);

      // check length of subtitle
      String temp = tmp.getSubtitle();

      // A subtitle longer than 35 characters is cut to its first 35 plus "...", so a 40-character
      // subtitle becomes 38 characters.
      if(temp.length() > 35) {
        StringBuilder shortened = new StringBuilder(temp);
        shortened.replace(35, temp.length(), "...");
        temp = shortened.toString();
      }


      tmp.setSubtitle(temp);			

      this.data.add(tmp);
    }

    try {
      // A new adapter each time also drops the previous thumbnail cache.
      this.listAdapter = new BicycleListAdapter(getActivity(), R.layout.my_bicycles_list_cell, this.data);
      this.setListAdapter(this.listAdapter);
    } catch ( Exception e) {
      Log.w(LOG_TAG, "init listAdapter failed");
      e.printStackTrace();
    }

  }

  private void addEntry() {
    try {
      Dao<Bicycle, Integer> bicycleDao = getHelper().getBicycleDao();
      Dao<BicycleProperty, Integer> bicyclePropertyDao = getHelper().getBicyclePropertyDao();

      Dao<Category, Integer> categoryDao = getHelper().getCategoryDao();

      // BicycleFactory stores the new bicycle, and reload then shows it as a new row.
      BicycleFactory.createBicycle(bicycleDao, bicyclePropertyDao, categoryDao, getResources());
      this.reload();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  private void deleteEntry(int id) {
    try {
      Dao<Bicycle, Integer> bicycleDao = getHelper().getBicycleDao();
      // The bicycle is looked up by uid, and only the first match is deleted.
      List<Bicycle> bicycleList = bicycleDao.queryForEq("uid", this.data.get(id).getUid());

      Bicycle bicycle = bicycleList.get(0);
      bicycleDao.delete(bicycle);

      // delete images
      File storage = new File(Config.STORAGE_BASE, Config.IMAGE_DIRECTORY);
      File[] files = storage.listFiles();
      if(files != null) {
        Arrays.sort(files, new AlphanumericFileSorting());							// Sortierung immer gleich			

        for(File f : files) {				
          // This uses the same name pattern as the list adapter's thumbnails, so every image file
          // of this bicycle is removed.
          if(f.getName().contains("bicycle_" + bicycle.getUid() + "_")) {
            f.delete();
          }
        }
      }      

      this.reload();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  private DatabaseHelper getHelper() {
    // The helper is acquired on first use and cached, so later calls reuse it until onDestroy
    // releases it.
    if (databaseHelper == null) {
      databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
    }

    return databaseHelper;
  }

}
