/*
 * Base activity for the app's screens: it fixes the orientation on creation and gives subclasses
 * toast, logging and activity-launch helpers.
 */
package me.bello.viptv.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import me.bello.viptv.util.DeviceUtils;

public class BaseActivity extends AppCompatActivity {

    private String TAG = "TVVVVVVVVVVVVVVVVVVVVVVVVVVVT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int[] size = DeviceUtils.getDeviceMetric(this);
        // When the first metric is larger (say 1920 against 1080) the screen locks to sensor
        // landscape; equal or smaller values give sensor portrait.
        if (size[0]>size[1]){
            //横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else {
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }


    public void toast(Context context, String msg){
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void log(String str){
        Log.i(TAG, str);
    }


    /**
     * A null bundle launches with no extras; the new activity is always started from this one, and
     * context is used only to build the intent.
     */
    public void sendIntent(Context context, Class cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle!=null){
            intent.putExtras(bundle);
        }
        this.startActivity(intent);
    }

}
