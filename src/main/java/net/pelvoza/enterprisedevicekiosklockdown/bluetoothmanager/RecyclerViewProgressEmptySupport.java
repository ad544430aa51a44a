/*
 * Extends RecyclerView so it shows either itself or an empty view plus a scan view, depending on
 * whether its adapter has items. The check runs on each full adapter change notification, on
 * setAdapter and on hideProgress. showProgress only hides the empty view and shows progressBar if
 * one is set.
 */
package net.pelvoza.enterprisedevicekiosklockdown.bluetoothmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewProgressEmptySupport extends RecyclerView {
    private View emptyView;
    private ProgressBar progressBar;
    private View scanView;

    /**
     * Only the whole-dataset onChanged is overridden. Example: 0 items shows the empty and scan
     * views and hides the list; 3 items does the reverse. scanView must be set whenever emptyView
     * is.
     */
    private AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter<?> adapter = getAdapter();
            if (adapter != null && emptyView != null) {
                if (adapter.getItemCount() == 0) {
                    emptyView.setVisibility(VISIBLE);
                    scanView.setVisibility(VISIBLE);
                    setVisibility(GONE);
                } else {
                    emptyView.setVisibility(GONE);
                    scanView.setVisibility(GONE);
                    setVisibility(VISIBLE);
                }
            }
        }
    };
    public RecyclerViewProgressEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showProgress(){
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
            // Runs even without an adapter, so the views match the new adapter at once; with a
            // null adapter the check does nothing.
            adapterObserver.onChanged();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }
    public void setScanView(View scanView){
        this.scanView = scanView;
    }
    /**
     * After hiding the progress bar, re-checks the item count so the empty view comes back if the
     * scan found nothing.
     */
    public void hideProgress(){
        if (progressBar != null) {
            progressBar.setVisibility(GONE);
        }
        adapterObserver.onChanged();
    }
}
