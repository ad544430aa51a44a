package app.session;

import android.view.View;

/**
 * Taps on a cloud history row, by adapter position.
 */
public interface HistoryClickListener {
    void onItemClick(View view, int position);
}
