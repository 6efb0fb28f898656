/*
 * Home screen that routes four tiles to the live-channel QR screen, a camera QR scan, the
 * video-site screen and TV playback. On creation it requests storage permission and starts the
 * asynchronous host lookup in ApiRequest. A scanned code of the form tvIp-<value> binds the device
 * by saving the value as "ip" in the "data" preferences. onResume reads that value to show the
 * binding, and a long press on the status text clears it.
 */
package me.bello.viptv.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.github.dfqin.grantor.PermissionListener;
import com.github.dfqin.grantor.PermissionsUtil;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import me.bello.viptv.R;
import me.bello.viptv.app.AppConst;
import me.bello.viptv.http.ApiRequest;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Links the scanner launch in requestCamera to its result in onActivityResult.
     */
    private final int REQUEST_CODE = 19999;

    private Context mContext;
    private LinearLayout layout1;
    private LinearLayout layout2;
    private LinearLayout layout3;
    private LinearLayout layout4;

    private TextView ipText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mContext = this;
        initUI();
        requestSD();
        // No listener is passed, so a screen opened right away may find that "site" is not stored
        // yet.
        new ApiRequest().getBaseUrl(mContext);
    }





    private void initUI(){
        layout1 = findViewById(R.id.layout_1);
        layout1.setOnClickListener(this);
        layout2 = findViewById(R.id.layout_2);
        layout2.setOnClickListener(this);
        layout3 = findViewById(R.id.layout_3);
        layout3.setOnClickListener(this);
        layout4 = findViewById(R.id.layout_4);
        layout4.setOnClickListener(this);

        ipText = findViewById(R.id.connect_text);

        ipText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // An empty string is what onResume treats as unbound; the label keeps its old text
                // until the next onResume.
                getSharedPreferences("data",Context.MODE_PRIVATE).edit().putString("ip","").commit();
                toast(mContext,"断开绑定");
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_1:
                //直播扫码
                sendIntent(mContext, TvQrActivity.class,null);
                break;
            case R.id.layout_2:
                //二维码扫描
                requestCamera();

                break;
            case R.id.layout_3:

                sendIntent(mContext, VideoSiteActivity.class,null);
                break;

            case R.id.layout_4:
                Bundle bundle = new Bundle();
                // Tells PlayActivity to play TV content rather than video.
                bundle.putString("type", AppConst.TYPE_TV);
                sendIntent(mContext, PlayActivity.class,bundle);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sharedPreferences = getSharedPreferences("data",Context.MODE_PRIVATE);
        String ip = sharedPreferences.getString("ip","");
        // A missing "ip" and a cleared one both read as empty and leave the label blank.
        if (ip.isEmpty()){
            ipText.setText("");
        }else {
            ipText.setText("已绑定到设备："+ip);
        }

    }


    /**
     * 申请相机权限成功后打开相机
     */
    private void requestCamera(){
        // The permission helper gets the application context. On grant the scanner is started for
        // a result keyed by REQUEST_CODE; on denial only a toast is shown.
        PermissionsUtil.requestPermission(getApplication(), new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {

                Intent intent = new Intent(mContext, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                toast(mContext,"扫码需要您授权访问摄像头");
            }
        }, Manifest.permission.CAMERA);
    }

    private void requestSD(){
        // Nothing happens on grant, and denial only shows a toast, so the screen keeps working
        // without storage access.
        PermissionsUtil.requestPermission(getApplication(), new PermissionListener() {
            @Override
            public void permissionGranted(@NonNull String[] permissions) {


            }

            @Override
            public void permissionDenied(@NonNull String[] permissions) {
                toast(mContext,"视频缓存需要访问您的存储");
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, or with no intent, are ignored.
        if (requestCode == REQUEST_CODE && data !=null){
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                String result = bundle.getString(CodeUtils.RESULT_STRING);
                log(result);
                //  IP 连接
                if (result.startsWith("tvIp") && result.split("-").length > 1){
                    String ip = result.split("-")[1];
                    //  保存IP
                    this.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("ip",ip).commit();
                    toast(mContext,"绑定成功");
                }else {
                    toast(mContext,"二维码不正确");
                }
            } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                toast(mContext,"解析二维码失败");
            }
        }
    }
}
