/*
 * Shows the stored launcher shortcuts in a RecyclerView and lets the user add, edit or delete
 * them. onCreate styles the screen and creates the adapter over the shared shortcuts list.
 * onResume then refills that list from the stored "manageArray" list, reading as many entries as
 * the "manageshortcut_pos" count gives, and refreshes the adapter. Adding and editing are handed
 * to AddShortcutsActivity with a "TAG" extra of "ADD" or "EDIT", and the list reloads when this
 * screen resumes. Deleting goes through removeShortcut, which rewrites both stored lists and their
 * counts before dropping the row.
 */
package net.pelvoza.manageshortcuts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.DeviceUtil;
import androidx.core.graphics.drawable.DrawableCompat;
import db.ShortcutItem;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;
import net.pelvoza.enterprisedevicekiosklockdown.customview.ThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.pelvoza.enterprisedevicekiosklockdown.R;

public class ManageShortcutsActivity extends AppCompatActivity {
    /**
     * Static so that removeShortcut and onResume can refresh it; it is set in onCreate, which the
     * lifecycle runs before the first onResume.
     */
    public static ShortcutAdapter adapter;
    Context context;
    int shortcutCount = 0;
    ShortcutItem tempItem;
    List<ShortcutItem> shortcuts = new ArrayList<>();
    RecyclerView itemList;
    RecyclerView.LayoutManager layoutManager;
    private AppCompatButton addButton;
    ActionBar actionBar;
    ThemeManager themeHelper;

    /**
     * Removes every stored entry whose action equals the row's action, ignoring case, so
     * duplicates with the same action all go at once.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void removeShortcut(List<ShortcutItem> shortcuts, int position) {
        // Drop the shortcut from both stored lists, then from the shown list.
        ArrayList<ShortcutItem> tempArray = DeviceUtil.loadItemList(getApplicationContext(), "manageArray");
        for (int i = 0; i < tempArray.size(); i++) {
            if (tempArray.get(i).getAction().equalsIgnoreCase(shortcuts.get(position).getAction())) {
                tempArray.remove(i);
                // Steps back because remove shifts the next entry into slot i; for [A, B, B, C]
                // removing B, i returns to 1 and the second B is checked too.
                i--;
            }
        }
        DeviceUtil.saveItemList(getApplicationContext(), "manageArray", tempArray);
        // The stored count is set to the new list size, since onResume reads exactly that many
        // entries from "manageArray".
        DeviceUtil.putIntSetting(getApplicationContext(), "manageshortcut_pos", tempArray.size());

        tempArray = DeviceUtil.loadItemList(getApplicationContext(), "manageArray_hideIcon");
        // None is stored while every shortcut has been hidden.
        if (tempArray == null) tempArray = new ArrayList<>();
        for (int i = 0; i < tempArray.size(); i++) {
            if (tempArray.get(i).getAction().equalsIgnoreCase(shortcuts.get(position).getAction())) {
                tempArray.remove(i);
                i--;
            }
        }
        DeviceUtil.saveItemList(getApplicationContext(), "manageArray_hideIcon", tempArray);
        DeviceUtil.putIntSetting(getApplicationContext(), "manageshortcuthide_pos", tempArray.size());
        // The shown row is removed last because both loops above read shortcuts.get(position);
        // removing it first would match the next row's action.
        shortcuts.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout picks it up.
        setTheme(DeviceUtil.themeResId);
        setContentView(R.layout.activity_manage_shortcuts);
        context = this;

        // ===== Themed action bar =====
        actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        themeHelper = new ThemeManager(this);
        ThemeManager.styleWindow(getWindow(), actionBar);
        // ===== End themed action bar =====

        setTitle(R.string.activity_title_manageshortcuts);
        itemList = findViewById(R.id.item_list);
        layoutManager = new LinearLayoutManager(this);
        itemList.setLayoutManager(layoutManager);
        addButton = findViewById(R.id.bAddShortcuts);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent sintent = new Intent(ManageShortcutsActivity.this, AddShortcutsActivity.class);
                sintent.putExtra("TAG", "ADD");
                ManageShortcutsActivity.this.startActivity(sintent);
            }
        });
        // A stored colour of 0 is treated as unset, and the button falls back to a fixed tint.
        int strPrimaryColor = DeviceUtil.getIntSetting(getApplicationContext(), "strPrimaryColor", 0);
        if (strPrimaryColor != 0) {
            Drawable myDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg);
            // The drawable is wrapped so the tint can be applied through DrawableCompat on every
            // API level.
            Drawable wrapDrawable = DrawableCompat.wrap(myDrawable);
            DrawableCompat.setTint(wrapDrawable, strPrimaryColor);
            addButton.setBackgroundDrawable(wrapDrawable);
        } else {
            Drawable myDrawable = AppCompatResources.getDrawable(getApplicationContext(), R.drawable.button_bg);
            Drawable wrapDrawable = DrawableCompat.wrap(myDrawable);
            DrawableCompat.setTint(wrapDrawable, Color.parseColor("#990D00"));
            addButton.setBackgroundDrawable(wrapDrawable);
        }

        // The adapter holds the same list object as shortcuts, so the clear and refill in onResume
        // show up after notifyDataSetChanged.
        adapter = new ShortcutAdapter(this, shortcuts);
        itemList.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
        }

        // Returns true for every item, so no menu selection is passed on to the default handling.
        return true;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt from storage on each resume, which also picks up changes made in
        // AddShortcutsActivity.
        shortcuts.clear();
        shortcutCount = DeviceUtil.getIntSetting(this, "manageshortcut_pos", 0);
        ArrayList<ShortcutItem> tempArray = DeviceUtil.loadItemList(this, "manageArray");
        // Loops to the stored count, not the list size, so the two stored values must stay in
        // step, as removeShortcut keeps them.
        for (int i = 0; i < shortcutCount; i++) {
            if (tempArray != null) {
                // Each entry is copied field by field into a new ShortcutItem rather than added as
                // loaded.
                tempItem = new ShortcutItem();
                tempItem.setShortcutName(tempArray.get(i).getShortcutName());
                tempItem.setClassName(tempArray.get(i).getClassName());
                tempItem.setAction(tempArray.get(i).getAction());
                tempItem.setIcon(tempArray.get(i).getIcon());
                tempItem.setExtras(tempArray.get(i).getExtras());
                tempItem.setURI(tempArray.get(i).getURI());
                tempItem.setPackageName(tempArray.get(i).getPackageName());
                tempItem.setIcon(tempArray.get(i).getIcon());
                tempItem.setPassword(tempArray.get(i).getPassword());
                tempItem.setHideIcon(tempArray.get(i).isHideIcon());
                shortcuts.add(tempItem);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ShortcutViewHolder> {
        Activity activity;
        List<ShortcutItem> items;

        ShortcutAdapter(Activity activity, List<ShortcutItem> items) {
            this.items = items;
            this.activity = activity;
        }

        @Override
        public void onBindViewHolder(final ShortcutViewHolder holder, final int position) {
            holder.nameText.setText(items.get(position).getShortcutName());
            holder.packageText.setText(items.get(position).getAction());
            String imgPath = items.get(position).getIcon();
            // Both branches reset the image and the background, so a recycled holder never keeps
            // the previous row's icon.
            if (imgPath != null && !imgPath.equalsIgnoreCase("")) {
                Uri imgUri = Uri.fromFile(new File(imgPath));
                holder.iconView.setBackgroundResource(0);
                if (imgUri != null) {
                    holder.iconView.setImageURI(imgUri);
                }
            } else {
                holder.iconView.setImageDrawable(null);
                holder.iconView.setBackgroundResource(R.drawable.ic_launcher);
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent sintent = new Intent(ManageShortcutsActivity.this, AddShortcutsActivity.class);
                    sintent.putExtra("ShortcutName", items.get(position).getShortcutName());
                    // The position is passed as a String, together with the action, so the edit
                    // screen can find the entry.
                    sintent.putExtra("position", position + "");
                    sintent.putExtra("TAG", "EDIT");
                    sintent.putExtra("getAction", items.get(position).getAction());
                    ManageShortcutsActivity.this.startActivity(sintent);
                }
            });

            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the adapter's list, which is the activity's shortcuts list, so the
                    // removal and refresh act on the rows shown.
                    removeShortcut(items, position);
                }
            });
        }

        @Override
        public ShortcutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The row layout is inflated with the parent but not attached (false), as RecyclerView
            // attaches it itself.
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_managelist, parent, false);

            return new ShortcutViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ShortcutViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView packageText;
            LinearLayout itemLayout;
            ImageView iconView;
            ImageView deleteView;

            /**
             * Child views are looked up once per inflated row and reused on every bind.
             */
            public ShortcutViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.tvShortcutName);
                packageText = itemView.findViewById(R.id.tvPackage);
                itemLayout = itemView.findViewById(R.id.llShortcutList);
                iconView = itemView.findViewById(R.id.ivIcon);
                deleteView = itemView.findViewById(R.id.iv_delete);

            }
        }
    }
}
