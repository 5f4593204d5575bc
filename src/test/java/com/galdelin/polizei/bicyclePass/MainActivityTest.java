/*
 * Launches the main activity and checks its first screen: the action bar's custom title and left
 * image, four tabs whose texts equal the tabLabels array and each carry an icon, and the bicycle
 * list, whose rows it prints. Clicking the third tab then moves the pager and recolours the tab
 * titles.
 */
package com.galdelin.polizei.bicyclePass;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    /** The README's start command: prints what the first screen shows. */
    @Test
    public void startsFromLauncher() {
        MainActivity activity = launch().get();

        TextView title = (TextView) activity.getActionBar().getCustomView().findViewById(R.id.title_header);
        assertEquals(activity.getString(R.string.app_name), title.getText().toString());
        assertNotNull(((ImageView) activity.getActionBar().getCustomView().findViewById(R.id.titlebar_imageLeft)).getDrawable());

        // The sliding tab view holds its tab views in its first child, so the tabs are counted and
        // read there.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        String[] labels = activity.getResources().getStringArray(R.array.tabLabels);
        assertEquals(4, tabs.getChildCount());
        List<String> tabTexts = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            View tab = tabs.getChildAt(i);
            tabTexts.add(((TextView) tab.findViewById(R.id.titleTextView)).getText().toString());
            assertNotNull(((ImageView) tab.findViewById(R.id.iconImageView)).getDrawable());
        }
        assertEquals(java.util.Arrays.asList(labels), tabTexts);

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        System.out.println("Titel: " + title.getText());
        System.out.println("Tabs: " + tabTexts);
        // Each row is printed as the list of its texts, numbered from 1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("Zeile " + (i + 1) + ": " + texts(list.getAdapter().getView(i, null, list)));
        }

        // ViewPager by default builds only the current page and its neighbours, so page 2's owner
        // form is absent until its tab is clicked.
        assertNull(activity.findViewById(R.id.user_data_container));
        tabs.getChildAt(2).performClick();
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        TextView[] titles = {(TextView) tabs.getChildAt(0).findViewById(R.id.titleTextView),
                (TextView) tabs.getChildAt(2).findViewById(R.id.titleTextView)};
        // Only the selected tab's title is orange; the first tab, selected at launch, goes back to
        // dark gray.
        assertEquals(activity.getColor(R.color.darkGray), titles[0].getCurrentTextColor());
        assertEquals(activity.getColor(R.color.orange), titles[1].getCurrentTextColor());
        assertNotNull(activity.findViewById(R.id.user_data_container));
    }
}
