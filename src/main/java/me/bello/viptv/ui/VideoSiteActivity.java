/*
 * Shows the VIP list as plain names and opens PlayActivity with the picked entry's url under the
 * video type. The list is a JSON array kept in the "info" preferences under "vip"; when that is
 * empty, ApiRequest is asked for it and, on success, showList runs again on the UI thread and
 * reads the preference a second time. videoList is shared by showList and the click listener, so a
 * row's position indexes the same array the names came from.
 */
package me.bello.viptv.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

import me.bello.viptv.R;
import me.bello.viptv.app.AppConst;
import me.bello.viptv.http.ApiRequest;

public class VideoSiteActivity extends BaseActivity {

    private Context mContext;
    private ListView listView;
    private JSONArray videoList = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_site);

        mContext = this;
        listView = findViewById(R.id.video_list_view);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Bundle bundle = new Bundle();
            bundle.putString("type", AppConst.TYPE_VIDEO);
            bundle.putString("url", videoList.getJSONObject(position).getString("url"));
            sendIntent(mContext, PlayActivity.class, bundle);
        });
        showList();
    }

    //  VIP列表，没有缓存时从网站获取
    private void showList() {
        String str = getSharedPreferences("info", MODE_PRIVATE).getString("vip", "");
        // The empty string is the lookup default, so a missing key and an empty value both lead to
        // the fetch; on failure nothing is shown and the ListView keeps no adapter.
        if (str.isEmpty()) {
            new ApiRequest().getVipAnalysisList(mContext, isSuccess -> {
                if (isSuccess) {
                    runOnUiThread(this::showList);
                }
            });
            return;
        }
        videoList = JSONArray.parseArray(str);
        // Names are added in array order, so ArrayAdapter position i matches videoList index i,
        // which the click listener relies on.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < videoList.size(); i++) {
            names.add(videoList.getJSONObject(i).getString("name"));
        }
        listView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
    }
}
