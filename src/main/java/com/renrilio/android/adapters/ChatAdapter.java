package com.renrilio.android.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrilio.android.R;
import com.renrilio.android.database.models.Message;
import com.renrilio.android.database.models.User;
import com.renrilio.android.preferences.PreferencesUtils;

import java.util.List;

public class ChatAdapter extends BaseAdapter {
    private static final int[] STICKERS = {R.drawable.chat_sticker_0, R.drawable.chat_sticker_1, R.drawable.chat_sticker_2,
            R.drawable.chat_sticker_3, R.drawable.chat_sticker_4, R.drawable.chat_sticker_5};
    private LayoutInflater lInflater;
    private List<Message> objects;
    private String myRenrilioId;

    public ChatAdapter(Context context, List<Message> messages) {
        objects = messages;
        lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        User user = PreferencesUtils.getComplexObject(context);
        if (user != null)
            myRenrilioId = user.renrilioId;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        if (view == null) {
            view = lInflater.inflate(R.layout.chat_adapter_row, parent, false);
            holder = new ViewHolder();
            holder.row = (LinearLayout) view;
            holder.text = (TextView) view.findViewById(R.id.chat_row_text);
            holder.sticker = (ImageView) view.findViewById(R.id.chat_row_sticker);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Message message = objects.get(position);
        boolean isMine = myRenrilioId != null && myRenrilioId.equals(message.renrilioId);
        holder.row.setGravity(isMine ? Gravity.RIGHT : Gravity.LEFT);
        if (message.type == 1) {
            holder.text.setVisibility(View.GONE);
            holder.sticker.setVisibility(View.VISIBLE);
            holder.sticker.setImageResource(STICKERS[Integer.parseInt(message.text)]);
        } else {
            holder.sticker.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(message.text);
        }
        return view;
    }

    static class ViewHolder {
        LinearLayout row;
        TextView text;
        ImageView sticker;
    }
}
