// Stand-in for the lib_zxing camera scanner (not served by any registry; a camera is a device and
// is not rebuilt): an empty screen. Its result, when there is one, carries CodeUtils' keys.
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
