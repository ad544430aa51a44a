/*
 * Feeds a RecyclerView with cloud sync history entries. Each row shows the cloud id and the time
 * the entry was updated. Status 1 marks an export and status 2 an import; the status picks both
 * the label text and the upload or download icon. The icon is tinted with the primary colour
 * stored in the device settings. Clicks are reported to the HistoryClickListener with the row's
 * current adapter position.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.settings.DeviceUtil;
import app.session.HistoryClickListener;

import java.util.ArrayList;
import java.util.List;

import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.EntitiesCloudHistory;

public class CloudHistoryAdapter extends RecyclerView.Adapter<CloudHistoryAdapter.CloudHistoryViewHolder> {
    private List<EntitiesCloudHistory> historyList;
    HistoryClickListener listener;
    Context context;

    public CloudHistoryAdapter(Context context,ArrayList<EntitiesCloudHistory> historyList,
                               HistoryClickListener listener) {
        this.historyList = historyList;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(CloudHistoryViewHolder viewHolder, final int i) {
        EntitiesCloudHistory entitiesCloudHistory = historyList.get(i);

        String id=entitiesCloudHistory.getCloudId();

        // When the id is null the label is still shown, with an empty value after "Cloud ID: ".
        if (id != null) {
            viewHolder.cloudIdText.setText("Cloud ID: " + entitiesCloudHistory.getCloudId());
        } else {
            viewHolder.cloudIdText.setText("Cloud ID: ");
        }

        // A status other than 1 or 2 leaves the date text and the icon unchanged, so a recycled
        // row would keep the values of its previous entry.
        if (entitiesCloudHistory.getStatus() == 1) {
            viewHolder.dateTimeText.setText("Exported at: " + entitiesCloudHistory.getUpdatedAt());

            viewHolder.cloudIcon.setImageResource(R.drawable.ic_cloud_upload);
        } else if (entitiesCloudHistory.getStatus() == 2) {
            viewHolder.dateTimeText.setText("Imported at: " + entitiesCloudHistory.getUpdatedAt());
            viewHolder.cloudIcon.setImageResource(R.drawable.ic_cloud_download);
        }
        // The primary colour setting defaults to 0. A stored 0 or transparent value falls back to
        // the fixed hex colour, so the icon is never tinted invisible.
        int colorPrimary = DeviceUtil.getIntSetting(context,"strPrimaryColor", 0);

        if (colorPrimary == 0 || colorPrimary == Color.TRANSPARENT)
            colorPrimary = Color.parseColor("#990D00");
        viewHolder.cloudIcon.setColorFilter(colorPrimary);
    }

    @Override
    public CloudHistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false applies the row's layout params without
        // adding the row to the parent; RecyclerView attaches it itself.
        final View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cloud_history_raw, viewGroup, false);
        CloudHistoryViewHolder viewHolder = new CloudHistoryViewHolder(itemView);
        // The listener is attached once, when the holder is created, not on every bind. The
        // position is read at click time so that it matches the row's current place in the list,
        // and it can be NO_POSITION while a removal is still pending layout.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, viewHolder.getAdapterPosition());
            }
        });
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    public class CloudHistoryViewHolder extends RecyclerView.ViewHolder {
        public TextView cloudIdText, dateTimeText;
        public ImageView cloudIcon;

        public CloudHistoryViewHolder(View view) {
            super(view);
            cloudIdText = view.findViewById(R.id.txtCloudID);
            dateTimeText = view.findViewById(R.id.txtDateTime);
            cloudIcon = view.findViewById(R.id.imgCloud);

        }
    }


    /**
     * This constructor sets only the list and leaves context and listener null.
     */
    public CloudHistoryAdapter(List<EntitiesCloudHistory> historyList) {
        this.historyList = historyList;
    }
}
