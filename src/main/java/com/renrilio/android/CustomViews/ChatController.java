/*
 * Inflates the chat_controller layout into this RelativeLayout, binds its count views through
 * ButterKnife, and shows a badge count that is capped at "99+" or hidden when there is nothing to
 * count.
 */
package com.renrilio.android.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrilio.android.R;

public class ChatController extends RelativeLayout {
    @Bind(R.id.count_layout)
    RelativeLayout countLayout;
    @Bind(R.id.count_text_view)
    TextView countTextView;

    public ChatController(Context context) {
        super(context);
        init();
    }

    public ChatController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this as root attaches the layout here, and binding must run in every
        // constructor, or setCountValue would touch null fields.
        ButterKnife.bind(this, inflate(getContext(), R.layout.chat_controller, this));
    }

    public void setCountValue(int value){
        if(value>0){
            countTextView.setVisibility(VISIBLE);
            countTextView.setText(normalizeCount(value));
        }else{
            // Zero and negative values hide the text but keep its space in the layout, because
            // INVISIBLE, unlike GONE, still takes up room.
            countTextView.setVisibility(INVISIBLE);
        }
    }


    private String normalizeCount(int value){
        // For example, 5 gives "5", 99 gives "99" and 150 gives "99+".
        return new StringBuilder().append(String.valueOf(Math.min(value, 99))).append(value>99?"+":"").toString();
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets the framework apply alpha directly, without drawing into an
        // offscreen buffer.
        return false;
    }
}
