/*
 * Shows a list of apps passed in through its arguments and lets the user tick apps into the shared
 * DeviceUtil.appList. newInstance packs a position and the list into a Bundle, onCreate reads them
 * back, and onCreateView inflates the layout and calls initViews. initViews builds a first-letter
 * index and wires a RecyclerView adapter and a fast scroller to it. Ticks arrive from the adapter,
 * which gets this fragment as its click listener, or from the ListView item listener. Checking an
 * app sets both of its flags to 0 before adding it to the shared list.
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

public class InstalledAppsFragment extends Fragment implements AdapterView.OnItemClickListener, AppClickListener {

    private int position;
    public ListView appListView;
    private View rootView;
    public AppListAdapter adapter = null;
    ArrayList<AppDetails> apps = new ArrayList<AppDetails>();
    CheckBox checkBox;
    RecyclerView recyclerView;
    RecyclerViewFastScroller fastScroller;

    /**
     * Holds one entry per distinct first character, each pointing at the index in apps of the
     * first app that starts with it; buildSectionIndex fills it and the fast scroller reads it.
     */
    private List<AlphabetItem> sectionList;

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.rv_applist);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        fastScroller = rootView.findViewById(R.id.fast_scroller);
        appListView = rootView.findViewById(android.R.id.list);
        appListView.setOnItemClickListener(this);
        // The index has to be built before setUpAlphabet below, which would otherwise get a null
        // sectionList; it reads apps, so onCreate must already have run.
        buildSectionIndex();
        adapter = new AppListAdapter(getActivity(), apps, this);
        recyclerView.setAdapter(adapter);
        // Lets up to 500 off-screen rows stay cached as views before the RecyclerView recycles
        // them.
        recyclerView.setItemViewCacheSize(500);

        //Setup fast scroller
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setUpAlphabet(sectionList);

    }

    /**
     * The keys "position" and "array" must match the ones onCreate reads; a fragment made without
     * this method has no arguments, and getArguments() returns null there.
     */
    public static InstalledAppsFragment newInstance(int position, ArrayList<AppDetails> apps) {
        InstalledAppsFragment f = new InstalledAppsFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putSerializable("array", apps);
        f.setArguments(b);
        return f;
    }

    /**
     * Null and blank labels are skipped, letters compare case-sensitively, and the first character
     * comes from the untrimmed label. For labels Camera, Chrome, Maps the index is C at 0 and M at
     * 2; "camera" would add its own "c" entry.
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
     * The box's current state decides the toggle, and the new state is set here and on the entry,
     * which the adapter binds the box from after a search. Removal depends
     * on AppDetails equality.
     */
    @Override
    public void onAppClick(CheckBox checkBox, int position) {

        this.checkBox = checkBox;
        if (!checkBox.isChecked()) {
            checkBox.setChecked(true);
            AppDetails appInfo = apps.get(position);
            // Apps picked from this list get both flags set to 0, where SystemAppsFragment sets 1
            // for its apps.
            appInfo.setSystemApp(0);
            appInfo.setHideIconinHomescreen(0);
            appInfo.setCheckBox(true);
            DeviceUtil.appList.add(appInfo);
        } else {
            checkBox.setChecked(false);
            AppDetails appInfo = apps.get(position);
            appInfo.setCheckBox(false);
            DeviceUtil.appList.remove(appInfo);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row layout must contain a CheckBox with id cb_app. This path does not call
        // setCheckBox on the entry, unlike onAppClick.
        checkBox = view.findViewById(R.id.cb_app);
        if (!checkBox.isChecked()) {
            checkBox.setChecked(true);
            AppDetails childInfo = apps.get(position);
            childInfo.setSystemApp(0);
            childInfo.setHideIconinHomescreen(0);
            DeviceUtil.appList.add(childInfo);
        } else {
            checkBox.setChecked(false);
            AppDetails childInfo = apps.get(position);
            DeviceUtil.appList.remove(childInfo);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both reads depend on the arguments set by newInstance, and the unchecked cast depends on
        // an ArrayList of AppDetails having been stored under "array".
        position = InstalledAppsFragment.this.getArguments().getInt("position");
        apps = (ArrayList<AppDetails>) getArguments().getSerializable("array");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.activity_apps_listview, container, false);
        // initViews runs only after rootView is assigned, because every view lookup in it goes
        // through rootView.
        initViews();
        return rootView;
    }

}
