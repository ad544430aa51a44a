/*
 * Filters the hub's preference rows by title as the user types and hands the chosen row back to
 * the hub's own click handler. onCreate wires an adapter and a text watcher, and each keystroke
 * calls search, which empties matches and the adapter and refills both by walking the hub's static
 * preference screen through collect. Because matches and the adapter's titles are filled in the
 * same order, a clicked list position picks the right Preference for open. The search("") call at
 * the end of onCreate fills the list before anything is typed.
 */
package net.pelvoza.enterprisedevicekiosklockdown;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The admin hub's search item (shown to upgraded users only). Lists the hub's own preferences
 * whose title holds the typed text and opens the chosen one through the hub's click handler.
 * Only enabled rows that have a handler are listed, so a row the hub disabled stays closed here.
 */
public class SearchViewActivity extends AppCompatActivity {
    /**
     * Kept in the same order as the adapter's titles, so list position n is matches.get(n); search
     * always clears and refills the two together.
     */
    final List<Preference> matches = new ArrayList<Preference>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_view);
        setTitle(R.string.activity_title_search_settings);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.search_list);
        list.setAdapter(adapter);
        // The position indexes matches directly, relying on the order shared with the adapter.
        list.setOnItemClickListener((parent, view, position, id) -> open(matches.get(position)));
        EditText searchText = findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                search(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // An empty query matches every title, since contains("") is true, so the list opens with
        // every eligible row.
        search("");
    }

    void search(String query) {
        matches.clear();
        adapter.clear();
        // The query is lowercased once here and each title is lowercased in collect, so "wifi"
        // also finds "WiFi"; a null screen gives an empty list through collect's null check.
        collect(UserSettingsActivity.UserSettingsFragment.preferenceScreen, query.toLowerCase());
        for (Preference preference : matches)
            adapter.add(preference.getTitle().toString());
    }

    private void collect(PreferenceGroup group, String query) {
        if (group == null)
            return;
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            // Groups are only descended into and never listed themselves, so categories and nested
            // screens contribute just their leaf rows.
            if (preference instanceof PreferenceGroup) {
                collect((PreferenceGroup) preference, query);
            } else if (preference.isEnabled() && preference.getOnPreferenceClickListener() != null
                    && preference.getTitle() != null && preference.getTitle().toString().toLowerCase().contains(query)) {
                matches.add(preference);
            }
        }
    }

    /** Back to the hub, then the row acts as if clicked there. */
    void open(Preference preference) {
        // The Preference still belongs to the hub's screen, so its listener acts on the hub while
        // this screen closes.
        finish();
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
