/*
 * Lets the user browse folders, starting from a path passed in the "path" extra, and pick one
 * file, which goes back to the caller as the intent data. fill lists a directory with folders
 * first, then files with the import ending, each group sorted, and puts a ".." row on top except
 * at the external storage root. Clicking a folder or ".." refills the list in place with that
 * directory. Clicking a file ends the activity with RESULT_OK.
 */
package com.galdelin.polizei.bicyclePass.filesystem;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.galdelin.polizei.bicyclePass.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileChooser extends ListActivity {
  /**
   * Request code for starting this chooser for a result.
   */
  public static final int PICKFILE_REQUEST_CODE = 100;
  
  private File currentDir;
  private FileArrayAdapter adapter;	
  
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
    getActionBar().setDisplayHomeAsUpEnabled(true);  
    
    // The starting directory must be supplied as the "path" extra, because there is no default.
    String path = getIntent().getExtras().getString("path");
    currentDir = new File(path);
    fill(currentDir);
  }

  private void fill(File f) {
    // listFiles returns null for an unreadable path. The loop then throws, the empty catch
    // swallows it, and the list holds at most the ".." row.
    File[] dirs = f.listFiles();
    List<FileOption> directories = new ArrayList<FileOption>();
    List<FileOption> files = new ArrayList<FileOption>();

    Resources res = getResources();
    try {
      for(File file : dirs) {
        if(file.isDirectory())	{                	
         directories.add(new FileOption(file.getName(), res.getString(R.string.folder), file.getAbsolutePath(), FileOption.OptionType.FOLDER, res.getDrawable(R.drawable.cell_icon_folder)));
        } else {
          // Files without FileOption.FILE_ENDING are left out entirely, while every folder is
          // listed.
          if(file.getName().endsWith(FileOption.FILE_ENDING)) {
            files.add(new FileOption(file.getName(), res.getString(R.string.myBicycles_bicycle_import_file), file.getAbsolutePath(), FileOption.OptionType.FILE, res.getDrawable(R.drawable.ic_launcher)));
          } 
        }
      }
    } catch(Exception e) { }

    // Each group is sorted separately and then joined, so all folders come before all files, each
    // in FileOption's natural order.
    Collections.sort(directories);
    Collections.sort(files);
    
    directories.addAll(files);

    // No up row is added at the external storage root, so the list offers no way to climb above
    // it.
    if(!f.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
      directories.add(0, new FileOption("..", res.getString(R.string.parentDirectory), f.getParent(), FileOption.OptionType.NAVIGATE_UP, res.getDrawable(R.drawable.cell_icon_folder_up)));
    }

    adapter = new FileArrayAdapter(FileChooser.this, R.layout.filechooser_list_cell, directories);
    
    setListAdapter(adapter);
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
	  super.onListItemClick(l, v, position, id);
	    
	  FileOption fileOption = adapter.getItem(position);
	  
    // Rows are told apart by their subline text. Folder and ".." rows carry the folder and
    // parentDirectory strings, so a match on either navigates, and anything else is treated as a
    // file.
    if(fileOption.getData().equalsIgnoreCase(l.getResources().getString(R.string.folder)) || fileOption.getData().equalsIgnoreCase(l.getResources().getString(R.string.parentDirectory))){		    		 
      currentDir = new File(fileOption.getPath());
      fill(currentDir);
    } else {
      onFileClick(fileOption);
    }
  }
  
  private void onFileClick(FileOption fileOption) {
    Intent retData=new Intent();
    // The absolute path is parsed as a Uri without a scheme, so the caller reads the plain path
    // back through getData().
    retData.setData(Uri.parse(fileOption.getPath()));
    
    setResult(RESULT_OK,retData);
    finish();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
    case android.R.id.home:
      // The up button closes the chooser without setting a result.
      finish();
      return true;
      
    default:
      return super.onOptionsItemSelected(menuItem);
    }
  }
}
