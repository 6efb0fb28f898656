/*
 * Shows a QR code holding "tvIp-" plus this device's local IP and, once that IP is found, serves
 * GET /pushVideoUrl on port 10868. Each request opens PlayActivity with the url and type it
 * carries, which is how PlayActivity's push and scan steps reach this device.
 */
package me.bello.viptv.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.net.URLDecoder;

import me.bello.viptv.R;
import me.bello.viptv.util.IpHelper;

public class TvQrActivity extends BaseActivity {

    private Context mContext;
    private ImageView tvQrImg;
    private TextView tvIpText;
    String ip = "";
    /**
     * One server per activity, started in refreshIp and stopped in onDestroy.
     */
    private final AsyncHttpServer server = new AsyncHttpServer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        setContentView(R.layout.activity_tv_qr);
        initUI();
        refreshIp();
    }

    private void initUI() {
        tvQrImg = findViewById(R.id.tv_qr_image);
        tvIpText = findViewById(R.id.tv_ip_text);
    }

    private void refreshIp() {
        //获取本地IP地址
        ip = IpHelper.getLocalIpAddress(mContext);
        if (ip.isEmpty() || ip.equals("0.0.0.0")) {
            toast(mContext, "设备未连网，请连网后再打开此页面");
            return;
        }
        //  二维码
        Bitmap bitmap = CodeUtils.createImage("tvIp-" + ip, 500, 500, null);
        tvQrImg.setImageBitmap(bitmap);
        tvIpText.setText(ip);
        startHttpServer();
    }

    private void startHttpServer() {
        server.get("/pushVideoUrl", new HttpServerRequestCallback() {
            @Override
            public void onRequest(final AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                try {
                    String url = request.getQuery().getString("url");

                    // A URL not beginning with "http" is treated as Base64 of UTF-8 text, as
                    // PlayActivity sends it; a plain URL is only percent-decoded.
                    if (!url.startsWith("http")) {
                        byte[] data = Base64.decode(url, Base64.DEFAULT);
                        url = new String(data, "UTF-8");
                    } else
                        url = URLDecoder.decode(url, "UTF-8");
                    String type = request.getQuery().getString("type");

                    //  启动播放
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("type", type);
                    sendIntent(mContext, PlayActivity.class, bundle);
                    // "success" is the exact text PlayActivity checks; any exception instead sends
                    // "fail".
                    response.send("success");
                    response.end();
                } catch (Exception e) {
                    e.printStackTrace();
                    response.send("fail");
                }
            }
        });
        server.listen(10868);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        server.stop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }
}
