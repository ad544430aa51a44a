/*
 * Shows saved websites as rows with a display name, link, edit and delete icons and a selection
 * checkbox. Bulk select and delete run through the static deleteIcon and selectText views of
 * ManageWebsitesActivity. Selection is stored on each WebsiteNames through its website_delete
 * flag, so rebuilt rows show it again and the delete-all dialog reads it. Edit, single delete and
 * bulk delete proceed only when the "upgrade_status" setting is "1"; otherwise an upgrade dialog
 * appears. Deletions go through the static KioskDatabase, then call
 * ManageWebsitesActivity.refreshWebsites to reload the screen.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import app.database.KioskDatabase;
import app.settings.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import net.pelvoza.enterprisedevicekiosklockdown.AddWebsiteActivity;
import net.pelvoza.enterprisedevicekiosklockdown.ManageWebsitesActivity;
import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.UpgradeToProActivity;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.WebsiteNames;

public class WebsiteListAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private List<WebsiteNames> websites = null;
    /**
     * Static so the button listeners built inside createDeleteDialog can dismiss it. The returned
     * dialog must be stored here before any of its buttons can be tapped, which the delete icon
     * handler does before show.
     */
    private static AlertDialog deleteDialog;
    /**
     * Plays the same role for the bulk delete dialog built by createDeleteAllDialog.
     */
    private static AlertDialog deleteAllDialog;
    /**
     * Goes up on each check and down on each uncheck of a row checkbox, and deleteIcon shows while
     * it is above zero. Select-all sets it to the number of entries and clearing all to zero;
     * rebuilt rows leave it unchanged.
     */
    private int selectedCount = 0;
    private Activity activity;
    private ArrayList<Boolean> checkedStates = new ArrayList<>();
    /**
     * Static and replaced by a newly opened database each time an adapter is built, so the delete
     * dialogs of any instance use the latest one.
     */
    protected static KioskDatabase dbHelper;
    /**
     * Cleared on the first edit tap so repeated taps cannot start the editor twice; this class
     * never sets it back to true.
     */
    boolean canEdit = true;


    public WebsiteListAdapter(Activity activity, List<WebsiteNames> websites) {
        this.activity = activity;
        this.websites = websites;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < websites.size(); i++) {
            checkedStates.add(false);
        }
        dbHelper = new KioskDatabase(activity);
        dbHelper.open();
    }

    /**
     * The positive button opens UpgradeToProActivity and finishes the current activity; Cancel
     * only dismisses the dialog.
     */
    private void showUpgradeDialog(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Upgrade Now!!");
        builder.setMessage(msg);
        builder.setPositiveButton("Upgrade Now", new DialogInterface.OnClickListener() {
            @SuppressLint("UseCompatLoadingForDrawables")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, UpgradeToProActivity.class);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public int getCount() {
        return websites != null ? websites.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an entry when the list changes.
        return position;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // A new row is inflated every time and the recycled view is never reused, so every
        // listener below is attached to fresh views.
        View convertView = LayoutInflater.from(activity).inflate(R.layout.app_list_websites, viewGroup, false);
        TextView websiteDisplayName = convertView.findViewById(R.id.txtWebsiteName);
        TextView website = convertView.findViewById(R.id.txtWebsite);
        ImageView editIcon = convertView.findViewById(R.id.edit_website);
        ImageView deleteIcon = convertView.findViewById(R.id.delete_website);
        CheckBox cb_check = convertView.findViewById(R.id.iv_check);
        ImageView ivCheckUncheck = convertView.findViewById(R.id.iv_check_uncheck);
        WebsiteNames websiteList = websites.get(position);
        // A null entry leaves an empty row with no listeners.
        if (websiteList != null) {
            ivCheckUncheck.setVisibility(View.VISIBLE);
            websiteDisplayName.setText(websiteList.getWebsiteDisplay());
            website.setText(websiteList.getWebsiteName());

            // The checkbox state is set before its change listener is attached, so restoring it on
            // bind never changes selectedCount.
            if (websiteList.isWebsite_delete()) {
                cb_check.setChecked(true);
                ivCheckUncheck.setBackground(activity.getDrawable(R.drawable.checkbox_selector));
            } else {
                cb_check.setChecked(false);
                ivCheckUncheck.setBackground(activity.getDrawable(R.drawable.ic_uncheck_icon));
            }

            editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The setting is read on every tap, so an upgrade takes effect without
                    // rebuilding the list.
                    String status = DeviceUtil.getSettingString(activity, "upgrade_status", "0");
                    if (status.equals("1")) {
                        if (canEdit) {
                            canEdit = false;
                            openEditActivity(position);
                        }
                    } else {
                        showUpgradeDialog("In free version you can not customize website.\n\nTo remove this limitation and to enable other Pro features, kindly Upgrade.");
                    }
                }
            });
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String status = DeviceUtil.getSettingString(activity, "upgrade_status", "0").toString();
                    if (status.equals("1")) {
                        // The dialog goes into the static field before show, because its buttons
                        // dismiss through that field.
                        deleteDialog = createDeleteDialog(activity, position);
                        deleteDialog.setCanceledOnTouchOutside(false);
                        deleteDialog.show();
                    } else {
                        showUpgradeDialog("In free version you can not remove website.\n\nTo remove this limitation and to enable other Pro features, kindly Upgrade.");
                    }
                }
            });

            ivCheckUncheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The image acts as the visible checkbox; forwarding the tap toggles cb_check
                    // and fires its change listener.
                    cb_check.performClick();
                }
            });

            cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Example: checking two rows gives selectedCount 2 and shows deleteIcon;
                    // unchecking both brings it back to 0 and hides it.
                    if (isChecked) {
                        ivCheckUncheck.setBackground(activity.getDrawable(R.drawable.checkbox_selector));
                        websiteList.setWebsite_delete(true);
                        selectedCount++;
                        if (selectedCount > 0)
                            ManageWebsitesActivity.deleteIcon.setVisibility(View.VISIBLE);
                        else
                            ManageWebsitesActivity.deleteIcon.setVisibility(View.GONE);
                    } else {
                        // Unchecking any row resets the header to the select text, so the next tap
                        // on the header selects all again.
                        ManageWebsitesActivity.selectText.setText(activity.getString(R.string.txt_select));
                        ivCheckUncheck.setBackground(activity.getDrawable(R.drawable.ic_uncheck_icon));
                        websiteList.setWebsite_delete(false);
                        selectedCount--;
                        if (selectedCount > 0)
                            ManageWebsitesActivity.deleteIcon.setVisibility(View.VISIBLE);
                        else
                            ManageWebsitesActivity.deleteIcon.setVisibility(View.GONE);
                    }
                }
            });

            // Every bound row replaces this shared listener, so the position passed is that of the
            // last row bound. The bulk dialog itself deletes by the website_delete flags, not by
            // position.
            ManageWebsitesActivity.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String status = DeviceUtil.getSettingString(activity, "upgrade_status", "0").toString();
                    if (status.equals("1")) {
                        deleteAllDialog = createDeleteAllDialog(activity, position);
                        deleteAllDialog.setCanceledOnTouchOutside(false);
                        deleteAllDialog.show();
                    } else {
                        showUpgradeDialog("In free version you can not remove website.\n\nTo remove this limitation and to enable other Pro features, kindly Upgrade.");
                    }

                }
            });

            // Toggles between selecting and clearing every entry by comparing the header text with
            // the two string resources. It then sets selectedCount to match, rebuilds the rows from
            // the flags and sets deleteIcon directly.
            ManageWebsitesActivity.selectText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ManageWebsitesActivity.selectText.getText().equals(activity.getString(R.string.txt_select))) {
                        ManageWebsitesActivity.selectText.setText(activity.getString(R.string.un_txt_select));
                        for (int i = 0; i < websites.size(); i++) {
                            websites.get(i).setWebsite_delete(true);
                        }
                        selectedCount = websites.size();
                        notifyDataSetChanged();
                        ManageWebsitesActivity.deleteIcon.setVisibility(View.VISIBLE);
                    } else if (ManageWebsitesActivity.selectText.getText().equals(activity.getString(R.string.un_txt_select))) {
                        ManageWebsitesActivity.selectText.setText(activity.getString(R.string.txt_select));
                        for (int i = 0; i < websites.size(); i++) {
                            websites.get(i).setWebsite_delete(false);
                        }
                        selectedCount = 0;
                        notifyDataSetChanged();
                        ManageWebsitesActivity.deleteIcon.setVisibility(View.GONE);
                    }
                }
            });
        }
        return convertView;

    }


    /**
     * Returns null when there is no list; an out-of-range index still goes to the list.
     */
    @Override
    public WebsiteNames getItem(int i) {
        if (websites != null) {
            return websites.get(i);
        }
        return null;
    }

    /**
     * Request code 2 and four extras carry the entry's link, display name, subdomain and startup
     * values to AddWebsiteActivity. Any exception is shown as a toast with its message.
     */
    void openEditActivity(int position) {

        try {
            Intent intent = new Intent(activity, AddWebsiteActivity.class);
            intent.putExtra("www.intricare.net", ((WebsiteNames) this.websites.get(position)).getWebsiteName());
            intent.putExtra("websitename", ((WebsiteNames) this.websites.get(position)).getWebsiteDisplay());
            intent.putExtra("subdomain", ((WebsiteNames) this.websites.get(position)).getSubdomain());
            intent.putExtra("startup", ((WebsiteNames) this.websites.get(position)).getStartup());
            activity.startActivityForResult(intent, 2);

        } catch (Exception e) {
            Toast.makeText(activity, e.getMessage(), 1).show();
        }
    }

    /**
     * The dialog is built but not shown here. Close and cancel dismiss it through deleteDialog, so
     * the caller must store it there first.
     */
    public AlertDialog createDeleteDialog(Activity activity, int position) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_delete, null);
        AppCompatButton mloginButton = v.findViewById(R.id.ok_btn);
        AppCompatButton mcancelButton = v.findViewById(R.id.cancel_action);
        ImageView close = v.findViewById(R.id.iv_cancle);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogStyle1);
        builder.setView(v);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(5);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });

        mcancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });

        mloginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Looks the entry up by its link. When a row exists, its _id is read first,
                // because the link setting is deleted by id after the website row is deleted by
                // link.
                Cursor websiteData = dbHelper.getWebsiteByLink(websites.get(position).getWebsiteName());
                if (websiteData.getCount() > 0) {
                    websiteData.moveToFirst();
                    int websiteId = websiteData.getInt(websiteData.getColumnIndex("_id"));
                    dbHelper.deleteWebsiteByLink(websites.get(position).getWebsiteName());
                    dbHelper.deleteWebsiteLinkSetting(websiteId);
                }
                websiteData.close();
                // Reloads the list whether or not a matching row was found.
                ManageWebsitesActivity.refreshWebsites();
                deleteDialog.dismiss();
            }

        });

        return dialog;
    }

    /**
     * Builds the same confirmation layout as the single delete and returns it unshown; its buttons
     * dismiss through deleteAllDialog.
     */
    public AlertDialog createDeleteAllDialog(Activity activity, int position) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dialog_delete, null);
        AppCompatButton mloginButton = v.findViewById(R.id.ok_btn);
        AppCompatButton mcancelButton = v.findViewById(R.id.cancel_action);
        ImageView close = v.findViewById(R.id.iv_cancle);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyDialogStyle1);
        builder.setView(v);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setSoftInputMode(5);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAllDialog.dismiss();
            }
        });

        mcancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteAllDialog.dismiss();
            }
        });

        mloginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Walks the whole list and deletes each entry whose website_delete flag is set. It
                // uses the same lookup by link, delete by link, then delete by _id as the single
                // delete.
                for (int i = 0; i < websites.size(); i++) {
                    if (websites.get(i).isWebsite_delete()) {
                        try {
                            Cursor websiteData = dbHelper.getWebsiteByLink(websites.get(i).getWebsiteName());
                            if (websiteData.getCount() > 0) {
                                websiteData.moveToFirst();
                                int websiteId = websiteData.getInt(websiteData.getColumnIndex("_id"));
                                dbHelper.deleteWebsiteByLink(websites.get(i).getWebsiteName());
                                dbHelper.deleteWebsiteLinkSetting(websiteId);
                            }
                            websiteData.close();
                            // The list is refreshed and the header reset after every flagged
                            // entry, and also when one fails. A failure is printed and the loop
                            // moves on to the next entry.
                            ManageWebsitesActivity.refreshWebsites();
                            ManageWebsitesActivity.selectText.setText(activity.getString(R.string.txt_select));
                        } catch (Exception e) {
                            e.printStackTrace();
                            ManageWebsitesActivity.refreshWebsites();
                            ManageWebsitesActivity.selectText.setText(activity.getString(R.string.txt_select));
                        }

                    }
                }
                // Closes only after every flagged entry has been processed.
                deleteAllDialog.dismiss();
            }
        });
        return dialog;
    }
}
