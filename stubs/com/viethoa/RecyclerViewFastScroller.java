// Stand-in for the fast scroller com.viethoa.RecyclerViewFastScroller (its library can't be had
// here): a plain View that takes its RecyclerView and alphabet and draws nothing.
package com.viethoa;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.viethoa.models.AlphabetItem;

import java.util.List;

public class RecyclerViewFastScroller extends View {
    public interface BubbleTextGetter {
        String getTextToShowInBubble(int pos);
    }

    public RecyclerViewFastScroller(Context context) {
        super(context);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
    }

    public void setUpAlphabet(List<AlphabetItem> alphabetItems) {
    }
}
