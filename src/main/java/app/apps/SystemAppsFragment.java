/*
 * Lists system apps handed over as fragment arguments and lets the user tick them into the shared
 * DeviceUtil.appList. newInstance stores the position and list, onCreate restores them, and
 * onCreateView inflates the same layout as the installed-apps list before calling initViews.
 * initViews indexes labels by first character and attaches an adapter and a fast scroller to the
 * RecyclerView. A tick reaches onAppClick through the adapter, which gets this fragment as its
 * listener, or reaches onItemClick. Checking an app sets both of its flags to 1 before adding it.
 */
package app.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.AppListAdapter;
import app.settings.DeviceUtil;

import com.viethoa.RecyclerViewFastScroller;

import java.util.ArrayList;
import java.util.List;

import app.listener.AppClickListener;
import com.viethoa.models.AlphabetItem;

import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.AppDetails;

public class SystemAppsFragment extends Fragment implements AdapterView.OnItemClickListener, AppClickListener {
    private int position;
    public ListView appListView;
    private View rootView;
    ArrayList<AppDetails> apps = new ArrayList<AppDetails>();
    public AppListAdapter adapter = null;
    CheckBox checkBox;
    RecyclerView recyclerView;
    RecyclerViewFastScroller fastScroller;

    /**
     * Holds first-character sections, each mapped to the index of the first app with that
     * character; it stays null until buildSectionIndex runs.
     */
    private List<AlphabetItem> sectionList;

    private void initViews() {
        appListView = rootView.findViewById(android.R.id.list);
        recyclerView = rootView.findViewById(R.id.rv_applist);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        fastScroller = rootView.findViewById(R.id.fast_scroller);
        // Must come before setUpAlphabet, which is passed sectionList, and after onCreate has
        // filled apps from the arguments.
        buildSectionIndex();
        adapter = new AppListAdapter(getActivity(), apps, this);
        recyclerView.setAdapter(adapter);
        // Keeps up to 500 off-screen row views cached instead of recycling them sooner.
        recyclerView.setItemViewCacheSize(500);

        //Setup fast scroller
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setUpAlphabet(sectionList);
    }

    /**
     * Only the first app seen with a given character creates a section. Labels Gallery, Gmail,
     * Phone give G at 0 and P at 2. Null or whitespace-only labels add nothing, and case counts,
     * so "gmail" would start a separate "g" section.
     */
    protected void buildSectionIndex() {
        sectionList = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (int ii = 0; ii < apps.size(); ii++) {
            String label = apps.get(ii).getAppLable();
            if (label != null) {
                if (!label.trim().isEmpty()) {
                    String firstLetter = label.substring(0, 1);
                    if (!labels.contains(firstLetter)) {
                        labels.add(firstLetter);
                        sectionList.add(new AlphabetItem(ii, firstLetter, false));
                    }
                }
            }
        }
    }

    /**
     * onCreate reads back exactly the keys "position" and "array"; building the fragment any other
     * way leaves getArguments() null there.
     */
    public static SystemAppsFragment newInstance(int position, ArrayList<AppDetails> apps) {
        SystemAppsFragment f = new SystemAppsFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putSerializable("array", apps);
        f.setArguments(b);
        return f;
    }

    /**
     * Flips the box from its current state. Checking sets both flags to 1 before adding to the
     * shared list, and unchecking removes by AppDetails equality. The entry keeps the box state
     * for the adapter's rebinds.
     */
    @Override
    public void onAppClick(CheckBox checkBox, int position) {
        this.checkBox = checkBox;
        if (!checkBox.isChecked()) {
            checkBox.setChecked(true);
            AppDetails appDetails = apps.get(position);
            // A value of 1 here, against 0 in InstalledAppsFragment, marks the shared-list entry
            // as coming from the system list.
            appDetails.setSystemApp(1);
            appDetails.setHideIconinHomescreen(1);
            appDetails.setCheckBox(true);
            DeviceUtil.appList.add(appDetails);
        } else {
            checkBox.setChecked(false);
            AppDetails appDetails = apps.get(position);
            appDetails.setCheckBox(false);
            DeviceUtil.appList.remove(appDetails);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lookups need the Bundle from newInstance; the cast assumes "array" holds an
        // ArrayList of AppDetails.
        position = SystemAppsFragment.this.getArguments().getInt("position");
        apps = (ArrayList<AppDetails>) getArguments().getSerializable("array");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_apps_listview, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Finds the row's CheckBox by id cb_app; this path does not call setCheckBox, so the
        // entry's stored box state is left unchanged.
        checkBox = view.findViewById(R.id.cb_app);
        if (!checkBox.isChecked()) {
            checkBox.setChecked(true);
            AppDetails appDetails = apps.get(position);
            appDetails.setSystemApp(1);
            appDetails.setHideIconinHomescreen(1);
            DeviceUtil.appList.add(appDetails);
        } else {
            checkBox.setChecked(false);
            AppDetails appDetails = apps.get(position);
            DeviceUtil.appList.remove(appDetails);
        }
    }

}
