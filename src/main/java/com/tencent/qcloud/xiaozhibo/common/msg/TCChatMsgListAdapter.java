/*
 * Binds a list of chat entries to rows of item_chat_msg, showing each entry's sender and content.
 * The list is held by reference, so entries added to the caller's list appear once the adapter is
 * notified.
 */
package com.tencent.qcloud.xiaozhibo.common.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yihuo.xiaofenya.R;

import java.util.ArrayList;

/**
 * Chat list adapter: each row shows the sender and the content.
 */
public class TCChatMsgListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<TCChatEntity> list;

    public TCChatMsgListAdapter(Context context, ListView listView, ArrayList<TCChatEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when an entry is inserted before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is; both texts are set below every time, so no old
            // text remains.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_msg, parent, false);
        }
        TCChatEntity entity = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_chat_sender)).setText(entity.getSenderName());
        ((TextView) convertView.findViewById(R.id.tv_chat_content)).setText(entity.getContent());
        return convertView;
    }
}
