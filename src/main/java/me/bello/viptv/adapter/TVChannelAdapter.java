/*
 * Feeds a ListView from a list of SiteData, one TextView row per entry showing its name, with the
 * row whose iconId is 1 drawn yellow and all others white. The constructor keeps the caller's list
 * reference, so the owner can change iconId values in place and the next getView calls reflect
 * them; positions double as item ids.
 */
package me.bello.viptv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import me.bello.viptv.SiteData;

public class TVChannelAdapter extends BaseAdapter {

    private Context mContext;
    private List<SiteData> list;

    public TVChannelAdapter(Context context, List<SiteData> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SiteData getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is cast to TextView because this adapter only ever creates TextViews as
        // rows.
        TextView textView = convertView == null ? new TextView(mContext) : (TextView) convertView;
        SiteData data = list.get(position);
        // Padding and colour are set on every call, so a recycled row that was yellow turns back
        // to white when it shows another entry.
        textView.setPadding(24, 24, 24, 24);
        textView.setText(data.getName());
        //  正在播放的标黄
        textView.setTextColor(data.getIconId() == 1 ? Color.YELLOW : Color.WHITE);
        return textView;
    }
}
