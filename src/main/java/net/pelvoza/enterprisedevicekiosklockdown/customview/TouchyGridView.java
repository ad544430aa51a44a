/*
 * GridView that reports touches landing on no item. Each touch is located with pointToPosition,
 * and a press on empty space calls the listener before the event goes on to normal GridView
 * handling, so scrolling and item clicks still work.
 */
package net.pelvoza.enterprisedevicekiosklockdown.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class TouchyGridView extends GridView {
   
    public interface NoItemClickListener {
        void onNoItemClick();
    }
    private NoItemClickListener noItemClickListener;
    
    public void setOnNoItemClickListener(NoItemClickListener l) {
        noItemClickListener = l;
    }
    

    public TouchyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // pointToPosition returns -1 where no child covers the point.
        final int pos = pointToPosition((int)ev.getX(), (int)ev.getY());
        
        if (pos == -1) {
            // A blank, empty space (or padding).
            
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Only ACTION_DOWN fires, so a drag across empty space calls the listener once.
                if (noItemClickListener != null)
                    noItemClickListener.onNoItemClick();
            }
        }
        
        // Go on, do your regular business.
        return super.dispatchTouchEvent(ev);
    }    
}
