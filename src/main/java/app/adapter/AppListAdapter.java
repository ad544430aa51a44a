/*
 * Shows AppDetails entries as checkable rows with an icon, label and package name, and narrows
 * them by label through filter. The list passed in is kept as apps and is cleared and refilled in
 * place. allApps holds a separate snapshot taken at construction, and every filter pass starts
 * from it. Row taps go to the AppClickListener with the row's checkbox and position; the checkbox
 * is not toggled here, and its state is read from each entry's getCheckBox on bind. Icons are
 * looked up through the PackageManager from the entry's component or package name.
 */
package app.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.AppClickListener;

import com.viethoa.RecyclerViewFastScroller;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.AppDetails;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> implements RecyclerViewFastScroller.BubbleTextGetter {

    /**
     * Same list object the caller passed in, so filter changes what the caller sees as well; rows
     * are bound from this list and counted from it.
     */
    private List<AppDetails> apps;
    /**
     * Fixed copy of the entries at construction. filter always searches this copy, so entries
     * dropped by an earlier search come back on a later one.
     */
    private final ArrayList<AppDetails> allApps;
    LayoutInflater inflater;
    private Context context;
    AppClickListener listener;


    public AppListAdapter(Context context, List<AppDetails> apps, AppClickListener listener) {
        this.context = context;
        this.apps = apps;
        allApps = new ArrayList<>();
        allApps.addAll(apps);
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static class AppViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView appName;
        TextView packageNameView;
        ImageView appIcon;
        LinearLayout installList;

        public AppViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_app);
            appName = itemView.findViewById(R.id.app_name);
            packageNameView = itemView.findViewById(R.id.app_paackage);
            appIcon = itemView.findViewById(R.id.app_icon);
            installList = itemView.findViewById(R.id.install_list);
        }
    }

    /**
     * Matching is a case-insensitive substring test on the label in the default locale. For
     * example, "MA" becomes "ma" and keeps "Maps" and "Gmail" but not "Camera". An empty search
     * restores every entry, and a null search fails on the first line.
     */
    public void filter(String search) {
        search = search.toLowerCase(Locale.getDefault());
        apps.clear();
        if (search.length() == 0) {
            apps.addAll(allApps);
        } else {
            for (AppDetails pack : allApps) {
                if (pack.getAppLable().toLowerCase(Locale.getDefault()).contains(search)) {
                    apps.add(pack);
                }
            }
        }
        // A full refresh, because any number of rows may have been removed or restored.
        notifyDataSetChanged();

    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, final int position) {

        // The tag lets code that receives this checkbox recover the position it was bound to.
        holder.checkBox.setTag(position);
        String component_name = apps.get(position).getComponentName();
        String packageName = apps.get(position).getPackageName();

        // The icon is cleared first, so on any lookup failure the error is only printed and the
        // image view shows no icon.
        holder.appIcon.setImageDrawable(null);
        try {
            // With no activity component, the icon comes from the application entry of the
            // package.
            if (component_name == null || component_name.trim().isEmpty()) {
                PackageManager pm = context.getPackageManager();
                try {
                    PackageItemInfo packageItemInfo = pm.getApplicationInfo(apps.get(position).getPackageName(), 0);
                    Drawable icon = packageItemInfo.loadIcon(pm);
                    holder.appIcon.setImageDrawable(icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With a component, the explicit intent is resolved so the icon of that specific
                // activity is used. If nothing resolves, it falls back to the application icon as
                // in the first branch.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, component_name));
                ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
                if (info != null) {
                    holder.appIcon.setImageDrawable(info.activityInfo.loadIcon(context.getPackageManager()));
                } else {
                    PackageManager pm = context.getPackageManager();
                    try {
                        PackageItemInfo packageItemInfo = pm.getApplicationInfo(apps.get(position).getPackageName(), 0);
                        Drawable icon = packageItemInfo.loadIcon(pm);
                        holder.appIcon.setImageDrawable(icon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        holder.appName.setText(apps.get(position).getAppLable());
        holder.packageNameView.setText(packageName);
        if (apps.get(position).getCheckBox()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // The listener captures the position at bind time. Each bind replaces the previous
        // listener, so a recycled row reports its current position.
        holder.installList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onAppClick(holder.checkBox, position);
            }
        });
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated with the parent's context and not attached here; the RecyclerView
        // attaches them itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_checkbox, parent, false);
        return new AppViewHolder(view);
    }

    // First letter of the app label, shown by the fast scroller
    @Override
    public String getTextToShowInBubble(int position) {
        // The bounds and label checks run against allApps, while the returned letter is taken from
        // apps at the same position. Null comes back for an out-of-range position or for a null or
        // empty label. For a label "Maps" the result is "M".
        if (position >= 0 && position < allApps.size()) {
            String main = allApps.get(position).getAppLable();
            if (main != null) {
                if (main.length() >= 1) {
                    return apps.get(position).getAppLable().substring(0, 1);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return apps != null ? apps.size() : 0;
    }
}
