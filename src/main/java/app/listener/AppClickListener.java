package app.listener;

import android.widget.CheckBox;

/**
 * Row taps of AppListAdapter: the row's checkbox and its adapter position.
 */
public interface AppClickListener {
    void onAppClick(CheckBox checkBox, int position);
}
