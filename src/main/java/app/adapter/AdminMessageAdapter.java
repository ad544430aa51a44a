/*
 * Shows a list of admin messages as rows in a classic list view. For each row it shows a coloured
 * badge with the first letter of the sender's name, plus the name, an optional time and the
 * message text. Rows are built in getView, and the lookups of their child views are cached in
 * AdminMessageViewHolder, which is stored as the row's tag. Each recycled row gets every displayed
 * value reset from the message at its position.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.pelvoza.enterprisedevicekiosklockdown.R;
import net.pelvoza.enterprisedevicekiosklockdown.customview.RoundedCornerLayout;
import net.pelvoza.enterprisedevicekiosklockdown.pojo.AdminMessageEntities;

public class AdminMessageAdapter extends BaseAdapter {
    Context context;
    List<AdminMessageEntities> messages;

    public AdminMessageAdapter(Context context, List<AdminMessageEntities> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the backing list is reordered
        // or changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        AdminMessageViewHolder holder;

        // A new row is inflated only when the list has no recycled view to offer; the holder saved
        // as its tag lets recycled rows skip repeated findViewById lookups.
        if (rowView == null) {
            holder = new AdminMessageViewHolder();
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the layout params declared on the XML root are
            // not applied.
            rowView = inflater.inflate(R.layout.admin_message_raw_view, null);

            holder.firstLetterText = rowView.findViewById(R.id.txtFirstLatter);
            holder.adminNameText = rowView.findViewById(R.id.txtAdminName);
            holder.messageTimeText = rowView.findViewById(R.id.txtMessageTime);
            holder.adminMessageText = rowView.findViewById(R.id.txtAdminMessage);
            holder.rootLayout = rowView.findViewById(R.id.rootLinearlayout);
            holder.roundedView = rowView.findViewById(R.id.roundedView);

            rowView.setTag(holder);
        } else {
            holder = (AdminMessageViewHolder) convertView.getTag();
        }
        // The badge colour is set on every bind, because a recycled row would otherwise keep the
        // previous message's colour.
        int randomColor = messages.get(position).getRandomColor();
        holder.roundedView.setBackgroundColor(randomColor);

        String name = messages.get(position).getAdminName();

        holder.adminNameText.setText(name);

        holder.messageTimeText.setText(messages.get(position).getMessageTime());
        // An empty time string hides the time view. The else branch must make it visible again,
        // since a recycled row may still be GONE from an earlier message.
        if (holder.messageTimeText.getText().toString().equals("")) {
            holder.messageTimeText.setVisibility(View.GONE);
        } else {
            holder.messageTimeText.setVisibility(View.VISIBLE);
        }
        holder.adminMessageText.setText(messages.get(position).getAdminMessage());

        // For a name such as "Alice" the badge shows "A"; an empty name makes substring throw, and
        // the catch then puts the name itself into the badge.
        try {
            holder.firstLetterText.setText(name.substring(0, 1));
        } catch (Exception e) {
            e.printStackTrace();
            holder.firstLetterText.setText(name);
        }

        return rowView;
    }

    public class AdminMessageViewHolder {
        TextView firstLetterText, adminNameText, messageTimeText, adminMessageText;
        RoundedCornerLayout roundedView;
        LinearLayout rootLayout;
    }
}
