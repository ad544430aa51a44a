/*
 * Supplies two fixed pages, installed apps then system apps. Each page is built as a fragment from
 * the list handed to the constructor. Titles come from TAB_TITLES, whose length also sets the page
 * count.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.apps.InstalledAppsFragment;
import app.apps.SystemAppsFragment;

import java.util.ArrayList;

import net.pelvoza.enterprisedevicekiosklockdown.pojo.AppDetails;

public class AppsPagerAdapter extends FragmentPagerAdapter {

    private final String[] TAB_TITLES = new String[]{"Installed Apps", "System Apps"};

    ArrayList<AppDetails> installedApps;
    ArrayList<AppDetails> systemApps;

    public AppsPagerAdapter(FragmentManager fm, ArrayList<AppDetails> installedApps, ArrayList<AppDetails> systemApps) {
        super(fm);
        this.installedApps = installedApps;
        this.systemApps = systemApps;
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TAB_TITLES[position];
    }

    /**
     * Positions 0 and 1 map to the two fragment factories, which also receive the position; any
     * other position gives null.
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return InstalledAppsFragment.newInstance(position, installedApps);
        } else if (position == 1) {
            return SystemAppsFragment.newInstance(position, systemApps);
        } else {
            return null;
        }
    }
}
