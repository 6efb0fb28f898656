/*
 * Plays a video or TV stream and lets the user switch channels and lines, cache an mp4, or push
 * the current address to another device. onCreate reads the url and type extras, builds the
 * player, then loads the channel list from the "tv" preference string, or requests it when that
 * string is empty. For the TV type it splits the chosen channel's comma-separated address into
 * numbered lines and plays the first. Pushing sends the Base64 URL to the bound device's port
 * 10868, whose address comes from a scanned "tvIp-<ip>" QR code. A main-thread Handler carries
 * results from worker threads back to the UI.
 */
package me.bello.viptv.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videocontroller.component.CompleteView;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.GestureView;
import com.dueeeke.videocontroller.component.TitleView;
import com.dueeeke.videocontroller.component.VodControlView;
import com.dueeeke.videoplayer.player.VideoView;
import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import me.bello.viptv.R;
import me.bello.viptv.SiteData;
import me.bello.viptv.adapter.TVChannelAdapter;
import me.bello.viptv.app.AppConst;
import me.bello.viptv.http.ApiRequest;
import me.bello.viptv.util.down.Downloader;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class PlayActivity extends AppCompatActivity implements View.OnClickListener {


    private Context mContext;
    private VideoView videoView;
    //播放地址
    private String playUrl = "";
    //播放类型 0手机端启动   1 电视端打开播放页
    private String type = "";

    private FrameLayout frameLayout;
    private ImageView sendImg;
    private ImageView changeImg;
    private ImageView downImg;
    /**
     * Request code for the scanner activity; onActivityResult only handles results carrying this
     * code.
     */
    private final int REQUEST_CODE = 19999;

    //  频道列表
    private List<SiteData> channelList = new ArrayList<>();
    //  线路
    private List<SiteData> fromList = new ArrayList<>();

    /**
     * Created on the main thread with the no-argument Handler constructor, so it runs on the main
     * looper and worker threads can use it to touch views.
     */
    private MyHandler myHandler = new MyHandler();

    private static final int MSG_TOAST = 0;
    private static final int MSG_PLAY_CACHE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);

        mContext = this;
        playUrl = getIntent().getStringExtra("url");
        type = getIntent().getStringExtra("type");
        // initUI must run first: it binds the views that playVideo, and so getDefaultChannel,
        // change.
        initUI();

        getDefaultChannel();
    }

    //  获取默认的列表
    private void getDefaultChannel() {
        SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
        String str = sp.getString("tv", "");
        // With nothing cached, the list is requested and this method runs again on the UI thread
        // after a successful result, so it reads the preference again; on failure nothing more
        // happens.
        if (str.isEmpty()) {
            new ApiRequest().getTvChannel(mContext, new ApiRequest.OnCompleteListener() {
                @Override
                public void result(boolean isSuccess) {
                    if (isSuccess) {
                        runOnUiThread(PlayActivity.this::getDefaultChannel);
                    }
                }
            });
        } else {
            // The cached string is a JSON array of objects with name and url; each becomes a
            // channel entry with flag 0.
            JSONArray json = JSONArray.parseArray(str);
            channelList.clear();
            for (int i = 0; i < json.size(); i++) {
                JSONObject js = json.getJSONObject(i);
                SiteData tvData = new SiteData(0, js.getString("name"), js.getString("url"));
                channelList.add(tvData);
            }

            //  手机端分享的地址
            if (type.equals(AppConst.TYPE_TV)) {
                String[] fromStr = channelList.get(0).getSite().split(",");
                fromList.clear();
                for (int i = 0; i < fromStr.length; i++) {
                    fromList.add(new SiteData(i == 0 ? 1 : 0, "线路" + (i + 1), fromStr[i]));
                }
                playUrl = fromList.get(0).getSite();

                // Marks the first channel as current so the channel popup focuses it.
                channelList.get(0).setIconId(1);
                playVideo();
            }

            // Requests the list again even when a cached copy was used; the result is ignored
            // here.
            new ApiRequest().getTvChannel(mContext, new ApiRequest.OnCompleteListener() {
                @Override
                public void result(boolean isSuccess) {
                }
            });

        }
    }

    private void initUI() {
        frameLayout = findViewById(R.id.frame_layout);
        frameLayout.setOnClickListener(this);
        sendImg = findViewById(R.id.send_image);
        sendImg.setOnClickListener(this);
        downImg = findViewById(R.id.down_image);
        downImg.setOnClickListener(this);
        changeImg = findViewById(R.id.from_image);
        changeImg.setOnClickListener(this);

        videoView = findViewById(R.id.video_view);

        StandardVideoController controller = new StandardVideoController(this);
        //根据屏幕方向自动进入/退出全屏
        controller.setEnableOrientation(true);

        controller.addControlComponent(new GestureView(this));//手势控制界面
        controller.addControlComponent(new CompleteView(this));//自动完成播放界面
        controller.addControlComponent(new ErrorView(this));//错误界面
        TitleView titleView = new TitleView(this);//标题栏
        controller.addControlComponent(new VodControlView(this));//点播控制条
        controller.addControlComponent(titleView);

        videoView.setVideoController(controller);
        videoView.setOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayerStateChanged(int playerState) {
            }

            @Override
            public void onPlayStateChanged(int playState) {
            }
        });

        // Starts with the url from the intent; getDefaultChannel may replace it right after for
        // the TV type.
        playVideo();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //  下载
            case R.id.down_image:
                // Caching is only offered for addresses containing ".mp4", the same test playVideo
                // uses to show this button.
                if (playUrl.contains(".mp4")) {
                    toast(mContext, "正在加载缓存...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Queued before the download starts: two seconds later the handler
                            // switches playback to temp.mp4 in the external cache directory,
                            // whether or not the download has finished.
                            myHandler.sendEmptyMessageDelayed(MSG_PLAY_CACHE, 2000);
                            new Downloader(mContext, playUrl).start();
                        }
                    }).start();
                }
                break;
            //  更换线路
            case R.id.from_image:
                changeTvFrom();
                break;
            //  显示
            case R.id.frame_layout:
                showChannelShade();
                break;
            //  推送
            case R.id.send_image:
                push(playUrl);
                break;
        }
    }

    private void showChannelShade() {
        //手机端启动的不显示频道列表
        if (type.equals(AppConst.TYPE_VIDEO))
            return;

        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        View popView = mLayoutInflater.inflate(R.layout.pop_tv_channel, null, false);

        // Width is 400 pixels, full height, pinned to the left edge of the screen.
        PopupWindow popupWindow = new PopupWindow(popView, 400, ActionBar.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.popLeftAnim);
        //设置点击外面可以取消显示
        popupWindow.setOutsideTouchable(true);
        //设置此参数获得焦点，否则无法点击
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(frameLayout, Gravity.LEFT, 0, 0);

        ListView listView = popView.findViewById(R.id.tv_list_view);

        listView.setAdapter(new TVChannelAdapter(mContext, channelList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a channel rebuilds the line list from its comma-separated address, plays
                // the first line and marks only this channel as current.
                String[] fromStr = channelList.get(position).getSite().split(",");
                fromList.clear();
                for (int i = 0; i < fromStr.length; i++) {
                    fromList.add(new SiteData(i == 0 ? 1 : 0, "线路" + (i + 1), fromStr[i]));
                }
                playUrl = fromList.get(0).getSite();
                type = AppConst.TYPE_TV;
                playVideo();

                // No notifyDataSetChanged is needed because the popup closes and a new adapter is
                // built on the next open.
                for (int k = 0; k < channelList.size(); k++) {
                    if (position == k)
                        channelList.get(k).setIconId(1);
                    else
                        channelList.get(k).setIconId(0);
                }

                popupWindow.dismiss();
            }
        });

        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity window while the popup is open; the dismiss listener restores full
        // opacity on the same attributes object.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        //  找到焦点，移动焦点
        int pos = 0;
        // Focus goes to the last entry flagged 1, or to the first entry when none is flagged.
        for (int i = 0; i < channelList.size(); i++) {
            if (channelList.get(i).getIconId() == 1) {
                pos = i;
            }
        }
        listView.setSelection(pos);
        listView.smoothScrollToPosition(pos);
    }


    //  播放
    private void playVideo() {
        //  本地启动，隐藏发送箭头
        if (type.equals(AppConst.TYPE_VIDEO)) {
            // The video type hides the channel and line controls and shows the cache button only
            // for mp4 addresses; the TV type shows both and never offers caching.
            frameLayout.setVisibility(View.GONE);
            changeImg.setVisibility(View.GONE);
            if (playUrl.contains(".mp4")) {
                downImg.setVisibility(View.VISIBLE);
            } else {
                downImg.setVisibility(View.GONE);
            }
        } else {
            frameLayout.setVisibility(View.VISIBLE);
            changeImg.setVisibility(View.VISIBLE);
            downImg.setVisibility(View.GONE);
        }

        Log.e("play","=====> "+playUrl);
        // Releases the current player before loading the new address so the previous stream stops.
        videoView.release();
        videoView.setUrl(playUrl);
        videoView.start();
    }

    //  推送到远程
    private void push(final String url) {
        SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
        final String ip = sp.getString("ip", "");
        // With no bound device, opens the QR scanner to bind one, and nothing is sent this time.
        if (ip.isEmpty()) {
            toast(mContext, "请先绑定要推送到的设备");
            requestCamera();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = MSG_TOAST;
                try {
                    // The URL is encoded to UTF-8 bytes, then Base64 with no line breaks, then
                    // URL-encoded because Base64 can hold characters such as '+', '/' and '='. Its
                    // Base64 form never begins with "http", so TvQrActivity takes its decode
                    // branch.
                    Connection con = Jsoup.connect("http://" + ip + ":10868/pushVideoUrl?type=" + type + "&url=" + URLEncoder.encode(Base64.encodeToString(url.getBytes("UTF-8"), Base64.NO_WRAP), "UTF-8"));
                    // The network call runs on this worker thread and gives up after 5000 ms; the
                    // result is passed back through the handler to show a toast.
                    Document doc = con.ignoreContentType(true).timeout(5000).get();
                    // Counts as success only when the reply text is exactly "success", which
                    // TvQrActivity sends after opening the player.
                    if (doc != null && doc.text().equals("success")) {
                        message.obj = "发送成功";
                    } else {
                        message.obj = "发送失败，请打开二维码页面";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    message.obj = "发送失败，请打开二维码页面";
                }
                myHandler.sendMessage(message);
            }
        }).start();

    }

    //  更换播放线路
    private void changeTvFrom() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
        View popView = mLayoutInflater.inflate(R.layout.pop_tv_from, null, false);

        // Width is 400 pixels, height wraps the list, pinned to the right edge.
        PopupWindow popupWindow = new PopupWindow(popView, 400, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setAnimationStyle(R.style.popRightAnim);
        //设置点击外面可以取消显示
        popupWindow.setOutsideTouchable(true);
        //设置此参数获得焦点，否则无法点击
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(frameLayout, Gravity.RIGHT, 0, 0);


        ListView listView = popView.findViewById(R.id.tv_list_view);
        final TVChannelAdapter adapter = new TVChannelAdapter(mContext, fromList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playUrl = fromList.get(position).getSite();
                type = AppConst.TYPE_TV;
                playVideo();

                // The line list stays open in the adapter until dismissed, so the flags are
                // updated and notifyDataSetChanged redraws the marks.
                for (int k = 0; k < fromList.size(); k++) {
                    if (position == k)
                        fromList.get(k).setIconId(1);
                    else
                        fromList.get(k).setIconId(0);
                }
                adapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });

        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        int pos = 0;
        for (int i = 0; i < fromList.size(); i++) {
            if (fromList.get(i).getIconId() == 1) {
                pos = i;
            }
        }
        listView.setSelection(pos);
        listView.smoothScrollToPosition(pos);
    }

    //  开启扫码
    private void requestCamera() {
        // The scanner opens only after the camera permission is granted; when it is denied a toast
        // is shown.
        PermissionsUtil.requestPermission(getApplication(), new PermissionListener() {
            @Override
            public void permissionGranted(String[] permission) {
                Intent intent = new Intent(mContext, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }

            @Override
            public void permissionDenied(String[] permission) {
                toast(mContext, "扫码需要您授权访问摄像头");
            }
        }, Manifest.permission.CAMERA);
    }

    //    扫码返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //处理扫描结果
        if (requestCode == REQUEST_CODE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                String result = bundle.getString(CodeUtils.RESULT_STRING);
                if (!result.startsWith("tvIp") || result.split("-").length < 2) {
                    toast(mContext, "二维码不正确");
                    return;
                }
                String ip = result.split("-")[1];

                SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
                // commit writes at once, so a push right after binding reads the new address.
                sp.edit().putString("ip", ip).commit();
                toast(mContext, "绑定成功");
            } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                toast(mContext, "解析二维码失败");
            }
        }
    }

    public void toast(Context context, String data) {
        Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending cache-play message so it cannot restart playback after the player is
        // released.
        myHandler.removeMessages(MSG_PLAY_CACHE);
        videoView.release();
    }

    @Override
    public void onBackPressed() {
        // Lets the player leave full screen first; the activity only closes when the player does
        // not handle the key.
        if (!videoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Replaces the address and type from the new intent; the channel and line lists keep their
        // previous contents.
        playUrl = intent.getStringExtra("url");
        type = intent.getStringExtra("type");
        playVideo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and right seek back or forward by 6000 ms from the current position.
                videoView.seekTo(videoView.getCurrentPosition() - 6000);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                videoView.seekTo(videoView.getCurrentPosition() + 6000);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                showChannelShade();
                break;
        }

        // Every key is passed on to the default handling as well, so BACK and others keep working.
        return super.onKeyDown(keyCode, event);
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_TOAST:
                    toast(mContext, msg.obj.toString());
                    break;
                case MSG_PLAY_CACHE:
                    playUrl = "file://" + getExternalCacheDir() + "/temp.mp4";
                    playVideo();
                    break;
            }
        }
    }
}
