/*
 * Shows an editable form of the user's details, all kept in a single `User` database row whose id
 * is 0. Once the activity exists, it creates that row if it is missing, then builds one
 * label-and-field row per entry in the label array. Each field's position in that array is also
 * its view id, and `saveUserData` uses it to choose which property to write back. Edits are saved
 * when a field loses focus or the keyboard's Done action is pressed. The database helper is
 * obtained lazily through `OpenHelperManager` and released in `onDestroy`.
 */
package com.galdelin.polizei.bicyclePass.userData;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.galdelin.polizei.bicyclePass.R;
import com.galdelin.polizei.bicyclePass.data.models.User;
import com.galdelin.polizei.bicyclePass.db.DatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;

public class UserDataFragment extends Fragment {
	private static final String LOG_TAG = UserDataFragment.class.getName();

	private ArrayList<UserDataListData> data;
    private DatabaseHelper databaseHelper = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_data, container, false);	
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		try {
			Dao<User, Integer> userDao = getHelper().getUserDao();
			// Creating the id-0 row when it is absent lets `reload` and `saveUserData` read it
			// without null checks.
			User user = userDao.queryForId(0);
			if (user == null) {
				user = new User();
				user.setUid(0);
				userDao.create(user);
			}
			
			reload();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

    @Override
    public void onDestroy() {
        if (databaseHelper != null) {
            // Only releases when `getHelper` actually acquired the helper, keeping ORMLite's
            // acquire and release calls paired.
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
        if (data != null) {
            data.clear();
            data = null;
        }
        super.onDestroy();
    }
	
	private void reload() throws SQLException {
		if( data == null) {
			data = new ArrayList<>();
		} else {
			data.clear();
		}
		
		Dao<User, Integer> userDao = getHelper().getUserDao();
		User user = userDao.queryForId(0);

		String[] userDataLabels = getResources().getStringArray(R.array.userData_labels);
		// The order here must match both the label array and the case numbers in `saveUserData`;
		// labels beyond these seven entries get an empty field.
		String[] userData = { 
				user.getFirstName(),
				user.getSurname(),
				user.getStreet(),
				user.getPostcode(),
				user.getCity(),
				user.getPhone(),
				user.geteMail()
		};
		
		LinearLayout rowContainer = (LinearLayout) getView().findViewById(R.id.user_data_container);

		// Rows are appended to the container, which is not cleared first, so each call adds a full
		// set of rows.
		for (int i = 0; i < userDataLabels.length; i++ ) {
			ViewGroup rowView = (ViewGroup) ((LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
				    .inflate(R.layout.user_data_list_row, null);

			TextView rowLabel = (TextView) rowView.findViewById(R.id.user_data_list_row_label);
			rowLabel.setText(userDataLabels[i]);
			
			EditText rowText = (EditText) rowView.findViewById(R.id.user_data_list_row_text);
			if (userData.length > i && userData[i] != null) {
				rowText.setText(userData[i]);
			}
            // The view id is the field index used by saveUserData
            rowText.setId(i);
			rowText.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
                    EditText editField = (EditText) v;
					Editable changedText = editField.getText();
                    // Saves only when focus leaves the field, so typing alone does not write to
                    // the database.
                    if (hasFocus == false) {
                        saveUserData(editField.getId(), changedText);
                    }
				}
			});

			rowText.setOnEditorActionListener(new OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch(actionId) {
                        case EditorInfo.IME_ACTION_DONE:
                            EditText editField = (EditText) v;
                            Editable changedText = editField.getText();
                            saveUserData(editField.getId(), changedText);
                            break;
                        default:
                            break;
                    }

                    // Returning false leaves the default Done handling, such as closing the
                    // keyboard, in place.
                    return false;
                }
            });
	
			rowContainer.addView(rowView);
		}		
	}

    private void saveUserData(int fieldId, Editable changedText) {
        try {
            Dao<User, Integer> userDao = getHelper().getUserDao();
            // The row is re-read before each save, so the update carries the values other fields
            // have already saved.
            User user = userDao.queryForId(0);
            String saveText = changedText.toString();

            // An id with no matching case leaves the user unchanged, but the row is still updated.
            switch (fieldId) {
                case 0:
                    user.setFirstName(saveText);
                    break;
                case 1:
                    user.setSurname(saveText);
                    break;
                case 2:
                    user.setStreet(saveText);
                    break;
                case 3:
                    user.setPostcode(saveText);
                    break;
                case 4:
                    user.setCity(saveText);
                    break;
                case 5:
                    user.setPhone(saveText);
                    break;
                case 6:
                    user.seteMail(saveText);
                    break;
            }
            userDao.update(user);

        } catch (SQLException e) {
            Log.w(LOG_TAG, "reload failed: ");
            e.printStackTrace();
        }
    }

    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            // The helper is cached in the field so that only one reference is taken, matching the
            // single release in `onDestroy`.
            databaseHelper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
        }
        return databaseHelper;
    }
}
