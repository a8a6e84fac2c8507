/*
 * Hosts the measuring SDK's SmartFragment on a pregnancy screen and returns its results to the
 * host app. onCreate sets the SDK's global settings (callback, pregnancy measure type, no saving
 * to the photo album, and a JSON with the ear number as ID), then attaches the fragment to
 * R.id.smart_flay2. When the SDK reports a saved image, the inner callback writes it as a JPEG to
 * the cache directory, uploads it on a worker thread and opens PandoraEntry with the answer in the
 * extra "respond".
 */
package io.dcloud.uniplugin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.mimero.smartkit.externalinterface.SmartCallback;
import com.mimero.smartkit.externalinterface.SmartSetting;
import com.mimero.smartkit.view.SmartFragment;

import io.dcloud.PandoraEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import uni.dcloud.io.uniplugin_module.R;

public class SmartActivity extends AppCompatActivity {
    private SmartFragment smartFragment;
    private Fragment testFragment;
    private SmartActivityCallback callback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Above API level 9, installs a thread policy that permits everything, so disk or network
        // calls on the main thread are not flagged.
        if (Build.VERSION.SDK_INT>9) {
            StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paget);
        callback = new SmartActivityCallback();
        SmartSetting.registerSmartCallback(callback);
        SmartSetting.setMeasureType(SmartSetting.MEASURE_PREGNANCY);
        SmartSetting.enableSavedToPhotosAlbum(false);
        // 1、自定义参数
        JSONObject object=new JSONObject();
        try {
            // getStringExtra yields null when the extra is absent, and org.json's put then removes
            // the key, so the information is "{}"; "B7" gives {"ID":"B7"}.
            object.put("ID",getIntent().getStringExtra("earNumber"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SmartSetting.setInformation(object.toString());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // After a recreation the system has restored the fragment already.
        smartFragment = (SmartFragment) fm.findFragmentById(R.id.smart_flay2);
        if(smartFragment==null){
            smartFragment = new SmartFragment();
            transaction.add(R.id.smart_flay2, smartFragment);
        }
        if (testFragment!=null){
            transaction.hide(testFragment);
        }

        transaction.show(smartFragment);
        // The transaction runs after onCreate returns; commit() only schedules it.
        transaction.commit();

    }
    /**
     * Non-static, so it can reach the activity's cache directory, UI thread and startActivity.
     */
    private class SmartActivityCallback implements SmartCallback {
        @Override
        public void onSaveImage(Bitmap image, float backFat, float loinDepth) {
            Log.e("TTTT", "onSaveImage backFat: "+backFat);
            Log.e("TTTT", "onSaveImage loinDepth: "+loinDepth);
            Intent resultIntent = new Intent(SmartActivity.this,  PandoraEntry.class);
            String uploadUrl = "http://203.0.113.10:8098/dev-api/app/pig/examination/upload";
            // The file write and the upload run off the UI thread, one save at a time (every screen
            // writes the same temp.jpg); the answer goes to the host from the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (UploadUtil.class) {
                        String respond=UploadUtil.uploadFile(getFile(image),uploadUrl);
                        // Stored under "respond"; the two back-fat screens put their answer under
                        // "respond2" instead.
                        resultIntent.putExtra("respond",respond);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(resultIntent);
                        }
                    });
                }
            }).start();
        }
        /**
         * Encodes the bitmap as JPEG at quality 50 into memory, then writes those bytes to
         * temp.jpg in the cache directory and returns the File.
         */
        public File getFile(Bitmap bm) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // 把位图的压缩信息写入到字节数组输出流中
            bm.compress(Bitmap.CompressFormat.JPEG, 50, bos);
            // 创建File对象
            File file = new File(getCacheDir(), "temp.jpg");
            try {
                // Returns false without error when temp.jpg exists; the stream below truncates the
                // file anyway.
                file.createNewFile();
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // 创建一个字节数组输入流,其缓冲区来自字节数组输出流
                    ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
                    // 待存储的数据
                    byte[] buff = new byte[100 * 1024];
                    //每次读取的byte数量
                    int len = 0;
                    // With the 100 KB buffer, a 150,000-byte image is written in two passes of
                    // 102400 and 47600 bytes.
                    while ((len = bis.read(buff)) != -1) {
                        // 写在FileOutputStream中
                        fos.write(buff, 0, len);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // No file is left to upload, so the upload answers with its failure.
                file.delete();
            }
            return file;
        }
        @Override
        public void onQuitSmart() {
            // Just finishes; the fragment is cleared later in onDestroy.
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // smartFragment is set on both branches of onCreate, so it is non-null here.
        smartFragment.clear();
    }
}
