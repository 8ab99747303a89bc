/*
 * Collects tracking events, stores them in the encrypted database and uploads them in merged
 * batches. addRetention checks an event, signs it and appends it to the in-memory insertBean
 * queue. A SQL thread moves that queue into DBCipherManager one bean at a time, and a send thread
 * reads all stored rows every 10 seconds, merges their JSON arrays into one and posts it. Rows are
 * deleted only after a successful HTTP response, so anything unsent stays in the database for a
 * later round. Until init runs, beans only accumulate in memory.
 */
package com.platform.main.sdk.haina;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import newsdk.base.GameConfigObject;
import newsdk.base.LogUnitils;

public class HainaReport implements Runnable {
    private static final String TAG = "HainaReport";
    private static HainaReport hainaReport = new HainaReport();
    public static HainaReport getInstance(){
        return hainaReport;
    }
    private DBCipherManager dbCipherManager;
    private HainaDBHelper mHelper;
    private final int DELETE_DB = 1001;
    private final int REMOVE_VECTOR = 1002;
    private HandlerThread mSendThread = null;
    private HandlerThread mSqlThread = null;
    private Handler mSendThreadHandler = null;
    private Handler mSqlThreadHandler = null;
    /**
     * This holds the batch being sent. The send thread replaces it every round; each round's HTTP
     * callbacks read and clear the batch that round sent.
     */
    private Vector<HainaBean> vector = new Vector<>();
    private Vector<HainaBean> insertBean = new Vector<>();

    public void init(Context context){
        dbCipherManager = new DBCipherManager(context);
        mHelper = new HainaDBHelper(context);
        mSendThread = new HandlerThread("haina_send_thread");
        mSendThread.start();
        mSendThreadHandler = new Handler(mSendThread.getLooper());
        // Both posted runnables loop forever, so neither HandlerThread's Looper returns to its
        // queue, and anything posted later to these handlers would not run.
        mSendThreadHandler.post(this);

        mSqlThread = new HandlerThread("haina_sql_thread");
        mSqlThread.start();
        mSqlThreadHandler = new Handler(mSqlThread.getLooper());
        mSqlThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // 将待插入的打点数据写入数据库，空闲时逐步延长等待时间（最多5秒）
                while (true) {
                    try {
                        // Only this loop removes from insertBean and addRetention only appends, so
                        // element 0 is the oldest pending bean and beans reach the database in
                        // arrival order.
                        if (insertBean.size() > 0) {
                            wait_count = 0;
                            HainaBean bean = insertBean.get(0);
                            synchronized (insertBean) {
                                insertBean.remove(0);
                            }
                            dbCipherManager.insertData(bean);
                        } else {
                            // This is the idle backoff: wait_count grows by one per empty check up
                            // to 5, so from its starting value of 1 the sleeps run 2, 3, 4, 5, 5
                            // seconds; an insert resets it to 0, so the next empty check sleeps 1
                            // second.
                            wait_count = wait_count < 5? wait_count + 1 : wait_count;
                            Thread.sleep(wait_count * 1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
    private static int wait_count = 1;
    public void addRetention(String data){
        String host = "https://track.example"; //打点服务器地址
        String gn = ""; //游戏代号 项目唯一标识
        String key = "TRACK_KEY_PLACEHOLDER";//key

        // Each config key overrides its default when present; gn defaults to empty, so without a
        // "gn" entry the four-argument overload rejects every event.
        if (GameConfigObject.getInstance().isMapKey("track_host"))
            host = GameConfigObject.getInstance().get("track_host");
        if (GameConfigObject.getInstance().isMapKey("gn"))
            gn = GameConfigObject.getInstance().get("gn");
        if (GameConfigObject.getInstance().isMapKey("track_key"))
            key = GameConfigObject.getInstance().get("track_key");
        addRetention(host, gn, key, data);
    }

    /*
     * @data 打点组装字符串，JSON数组格式，如 [{...}]
     */
    public void addRetention(String host, String gn, String key, String data){
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(gn)
                || TextUtils.isEmpty(key) || TextUtils.isEmpty(data)) {
            Log.d(TAG, "打点参数不能为空");
            return;
        }
        // A length of at least two characters lets run strip the first and last character with
        // substring without throwing; data is expected to be a bracketed JSON array.
        if (data.length() < 2) {
            Log.d(TAG, "打点数据长度不符合标准，至少含有[]的长度。");
            return;
        }
        String url = host + "/c.gif?";
        HttpParams datas = new HttpParams();
        datas.put("appId", gn);
        datas.put("data", data);
        datas.put("r", "1");
        // This sign uses the key passed in, while send signs the merged batch again with the
        // configured track_key.
        String sign = getUpSign(datas, key);
        HainaBean bean = new HainaBean();
        bean.setTimestamp("" +  System.currentTimeMillis());
        bean.setUrl(url);
        bean.setAppid(gn);
        bean.setContent(data);
        bean.setSign(sign);
        synchronized (insertBean) {
            insertBean.add(bean);
        }
        Log.d(TAG, "bean:" + bean.toString());
    }

    @Override
    public void run() {
        // 每10秒将数据库中的打点数据合并为一个JSON数组后发送
        while (true) {
            try {
                vector = dbCipherManager.queryAllData();
                int size = vector.size();
                if (size > 0) {
                    String content = "";
                    for (int i = 0; i < size; i++) {
                        String temp_content = vector.get(i).getContent();
                        // Each stored content has its outer brackets removed and the pieces are
                        // joined with commas, so "[{a}]" and "[{b},{c}]" become "[{a},{b},{c}]".
                        temp_content = temp_content.substring(1, temp_content.length() - 1);
                        if (i == 0) {
                            content = temp_content;
                        } else {
                            content = content + "," + temp_content;
                        }
                    }
                    content = "[" + content + "]";
                    // The merged batch reuses the first row's Url and AppID; the bean's content is
                    // replaced in memory only, not in the database.
                    HainaBean bean = vector.get(0);
                    bean.setContent(content);
                    send(bean);
                }
                // An exception thrown before this line skips the sleep, and the next round starts
                // at once.
                Thread.sleep(10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void send(HainaBean bean){
        HttpParams params = new HttpParams();
        params.put("appId", bean.getAppid());
        params.put("data", bean.getContent());
        params.put("r", "1");
        String sign = getUpSign(params, GameConfigObject.getInstance().get("track_key"));
        // c is added after signing, so it is not part of its own signature.
        params.put("c", sign);
        HttpClient client = HttpClient.defaultClient();
        final Vector<HainaBean> vector = this.vector; // this round's batch: the next round replaces the field
        client.httpPost(bean.getUrl(), params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "移除(内存):" + vector.size());
                // A network failure only empties the in-memory batch; the rows stay in the
                // database and are read again in a later round.
                vector.clear();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d(TAG, response.body().string());
                // A successful response deletes the sent rows by id; any other status keeps them
                // for a later round, as a failure does.
                if (response.isSuccessful()) {
                    for (int i = 0; i < vector.size(); i++) {
                        HainaBean mHainaBean = vector.get(i);
                        // Rows are deleted by their database id, passed as text, through the
                        // synchronized manager.
                        dbCipherManager.deleteData(String.valueOf(mHainaBean.getId()));
                    }
                }
                vector.clear();
            }
        });
    }

    /*
     * 按键名升序拼接参数并追加key，生成MD5签名
     */
    private String getUpSign(HttpParams params , String key) {
        String sign = "";
        List<Map.Entry<String, String>> entryList = new LinkedList<Map.Entry<String, String>>(params.entrySet());
        Collections.sort(entryList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> ele1, Map.Entry<String, String> ele2) {  //升序sort
                return ele1.getKey().compareTo(ele2.getKey());
            }
        });
        // Keys sort by String.compareTo, so "appId", "data" and "r" come in that order, and pairs
        // join as key=value with no separator, for example "appId=gdata=[x]r=1"; the key is then
        // appended before hashing.
        for (int i = 0; i < entryList.size(); i++) {
            sign = sign + entryList.get(i).getKey() + "=" + entryList.get(i).getValue();
        }
        LogUnitils.printLog("sign:\n" + sign);
        sign = sign + key;
        return getMD5(sign);
    }

    /**
     * 计算字符串的MD5，返回小写十六进制字符串
     */
    private String getMD5(String arg) {
        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(arg.getBytes());
            for (byte b : digest) {
                String string = Integer.toHexString(b & 0xff);
                // Masking with 0xff maps a negative byte to 0–255, and a single hex digit gets a
                // leading zero, so a byte of 10 gives "0a" and a completed digest gives 32
                // characters; if MD5 is unavailable, the empty string is returned.
                if (string.length() == 1) {
                    string = "0" + string;
                }
                result += string;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }
}
