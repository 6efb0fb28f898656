/*
 * Fetches server data over HTTP on background threads and caches it in the "info" shared
 * preferences. getBaseUrl resolves a host address from a configurable page and stores it as
 * "site". getTvChannel and getVipAnalysisList read "site", request a JSON array from a fixed path
 * under it, and store the result as "tv" or "vip". Every method returns at once, and the two list
 * fetches report through OnCompleteListener on the worker thread, so callers that touch views must
 * switch threads themselves.
 */
package me.bello.viptv.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONArray;

import org.jsoup.Jsoup;

public class ApiRequest {

    /**
     * Default source page for getBaseUrl, used only when the "fromUrl" preference is absent.
     */
    private String fromUrl = "https://channel-host.example/k3/tv.html";
    private String baseUrl = "http://192.168.1.100:8080";


    //  直播列表解析
    public void getTvChannel(Context context, OnCompleteListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
                    // Each call overwrites the shared field with the stored host. In this class
                    // "site" is written only by getBaseUrl, which runs asynchronously, so it may
                    // not be set yet.
                    baseUrl = sharedPreferences.getString("site","");
                    // ignoreContentType lets Jsoup accept a non-HTML response, and text() yields
                    // the body text, which is then parsed as JSON; the timeout is 30 seconds.
                    String content = Jsoup.connect(baseUrl+"/tvList")
                            .validateTLSCertificates(true)
                            .ignoreContentType(true)
                            .timeout(30000)
                            .get().text();
                    // Only a non-empty JSON array counts as success; text that does not parse ends
                    // in the catch and also reports false.
                    if (JSONArray.parseArray(content).size()>0){
                        // commit() writes synchronously, so a listener that reads "tv" after
                        // result(true) sees the new list.
                        sharedPreferences.edit().putString("tv",content).commit();
                        listener.result(true);
                    }else {
                        listener.result(false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    listener.result(false);
                }
            }
        }).start();
    }


    //  VIP列表解析
    public void getVipAnalysisList(Context context, OnCompleteListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
                    baseUrl = sharedPreferences.getString("site","");
                    String content = Jsoup.connect(baseUrl+"/vipList")
                            .validateTLSCertificates(true)
                            .ignoreContentType(true)
                            .timeout(30000)
                            .get().text();
                    // Same check as the TV list, with the cache stored under "vip".
                    if (JSONArray.parseArray(content).size()>0){
                        sharedPreferences.edit().putString("vip",content).commit();
                        listener.result(true);
                    }else {
                        listener.result(false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    listener.result(false);
                }
            }
        }).start();
    }

    //获取host地址
    public void getBaseUrl(Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The "fromUrl" preference overrides the default source page, and the response
                    // body text itself is taken as the host address.
                    String host = Jsoup.connect(context.getSharedPreferences("info", Context.MODE_PRIVATE).getString("fromUrl", fromUrl))
                            .validateTLSCertificates(true)
                            .ignoreContentType(true)
                            .timeout(30000)
                            .get().text();
                    // Text without "http" is ignored and any earlier "site" is kept; failures are
                    // only logged, and no callback is made.
                    if (host.contains("http")){
                        context.getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("site",host).commit();
                    }
                }catch (Exception e){
                    e.printStackTrace();

                }
            }
        }).start();
    }


    /**
     * Gets true only after a non-empty list has been cached.
     */
    public interface OnCompleteListener{
        void result(boolean result);
    }


}
