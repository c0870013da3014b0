/*
 * Resolves host names for OkHttp through Alibaba HTTPDNS, falling back to the system resolver, and
 * sends GET or POST form requests whose outcome arrives as a numeric code and a body string.
 * request builds a fresh client that uses the shared singleton resolver, stores that client and
 * the request in static fields, and enqueues the call asynchronously. The OkHttp callback turns
 * failures and responses into the codes declared here before it invokes the caller's Callback.
 */
package com.zalvenor.www.net;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Cookie;
import okhttp3.FormBody;

public class OkHttpDns implements Dns{

    public static int GET = 1;
    public static int POST = 2;

    public static final int CODE_SUCCESS = -1;
    public static final int CODE_NETWORK_ERROR = -2;   //网络错误
    public static final int CODE_TIMEOUT = -3;   //超时错误
    public static final int CODE_UNKNOWN_ERROR = -5;
    public static final int CODE_CONNECT_ERROR = -4;

    private static Map<Class<?>, List<Call>> callsByClass =
            new ConcurrentHashMap<>();

    public static OkHttpClient client;
    private static Request request;
    private static int timeoutSeconds = 10;   //超时秒数，默认10秒
    private static final Dns systemDns = Dns.SYSTEM;

    //获取唯一OkHttpDns
    private static OkHttpDns instance = null;

    /**
     * The context from the first call creates the HTTPDNS service; contexts passed on later calls
     * are ignored because the instance is reused.
     */
    public static OkHttpDns getInstance(Context mContext) {
        if (instance == null) instance = new OkHttpDns(mContext);
        return instance;
    }

    HttpDnsService httpDnsService;
    private OkHttpDns(Context mContext) {
        // 这里替换为您在控制台申请到的Account ID
        String accountID = "YOUR_ACCOUNT_ID";
        String secretKey = "YOUR_SECRET_KEY";
        // 初始化服务
        httpDnsService = HttpDns.getService(mContext, accountID,secretKey);
    }

    //定义返回的接口
    public interface Callback {
        /**
         * 网络请求回调
         * @param responseCode 响应码
         * @param responseString 响应消息体
         * @param headers 附加列表，可为null
         */
        void execute(int responseCode, final String responseString, final List<Cookie> headers);
    }

    /**
     * 发送网络请求
     * @param mContext 应用上下文
     * @param url 地址链接
     * @param methond 请求方法
     * @param map 请求参数
     * @param callback 回调
     */
    public static void request(Context mContext,String url, int methond, Map<String, String> map, Callback callback) {

        // Every call replaces the static client, so a retry in onFailure uses whichever client was
        // built most recently.
        client = new OkHttpClient.Builder().connectTimeout(timeoutSeconds, TimeUnit.SECONDS).dns(OkHttpDns.getInstance(mContext)).build();

        //POST请求：参数由构建器写入请求
        if (methond == POST) {
            // Each map entry becomes one form field; on this path map must be non-null, while
            // buildUrl accepts null.
            FormBody.Builder headerbuilder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                headerbuilder.add(entry.getKey(), entry.getValue());
            }
            FormBody headers = headerbuilder.build();
            request = new Request.Builder().url(url).post(headers).build();
        } else {
            String urlStr = buildUrl(url,map);
            System.out.println(urlStr);
            request = new Request.Builder().url(urlStr).build();
        }

        // OkHttp delivers results on its own background thread, so callback.execute never runs on
        // the caller's thread.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 被取消或连接关闭时重新发起请求
                if("Canceled".equals(e.getMessage()) || "Socket closed".equals(e.getMessage())){
                    // Reissues the same request and reuses this handler, so the retry repeats for
                    // as long as either message comes back.
                    client.newCall(call.request()).enqueue(this);
                }else if(e.getCause() == null){
                    // An IOException with no cause is reported as a timeout, the same as a socket
                    // timeout.
                    callback.execute(CODE_TIMEOUT, "", null);
                } else if(e.getCause() instanceof SocketTimeoutException){
                    callback.execute(CODE_TIMEOUT, "", null);
                } else {
                    callback.execute(CODE_NETWORK_ERROR, "", null);
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response and a 2xx response with an empty body both map to
                // CODE_NETWORK_ERROR; the cookie list is null in every case.
                if(response != null && response.isSuccessful()){
                    // string() reads the whole body and closes it, so the body can be read only
                    // once.
                    String body = response.body().string();
                    if (body.isEmpty()) {
                        callback.execute(CODE_NETWORK_ERROR, "", null);
                    }else {
                        callback.execute(CODE_SUCCESS, body, null);
                    }

                }else {
                    callback.execute(CODE_NETWORK_ERROR, "", null);
                }
            }

        });
    }

    private static String buildUrl(String url, Map<String, String> params) {
        if (params == null) {
            return url;
        }
        // Adds "?" only when the url has no query yet, so existing parameters are extended by the
        // "&" pairs.
        if ((url.indexOf("?")) < 0) {
            url += "?";
        }
        for (String key : params.keySet()) {
            try {
                url += "&" + key + "=" + URLEncoder.encode(params.get(key), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    private int retryCount = 1;

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        String ip = null;
        // Asks HTTPDNS for an IP string; null means no address came back, and the system resolver
        // is used instead.
        ip = httpDnsService.getIpByHostAsync(hostname);
        if (ip != null) {
            // getAllByName on an IP literal only parses the string, so no second DNS query is
            // made.
            List<InetAddress> inetAddresses =  Arrays.asList(InetAddress.getAllByName(ip));
            Log.e("OkHttpDns","inetAddresses:"+inetAddresses);
            return inetAddresses;
        } else {
            Log.e("OkHttpDns","hostname:"+hostname);
            return Dns.SYSTEM.lookup(hostname);
        }
    }
}
