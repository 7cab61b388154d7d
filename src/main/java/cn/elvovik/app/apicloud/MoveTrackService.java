/*
 * Bound service that starts a Baidu LocationClient on the first bind, using params taken from the
 * bind intent. It turns each usable location fix into a map of fields and posts it to the
 * configured url on a thread pool. The module gets the service object through
 * MoveTrackServiceBinder. moveTrackParams is shared between onBind and the pool tasks. trackStart
 * creates the location client and the executor together, and onDestroy stops both.
 */
package cn.elvovik.app.apicloud;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MoveTrackService extends Service {

    /**
     * The same binder instance is returned from every onBind.
     */
    private final IBinder binder = new MoveTrackServiceBinder();
    private LocationClient locationClient;
    private ScheduledThreadPoolExecutor executor;
    private OkHttpClient httpClient;
    private MoveTrackParams moveTrackParams;
    private MediaType jsonMT = MediaType.parse("application/json; charset=utf-8");


    /**
     * One OkHttpClient, with 10-second connect, read and write timeouts, is shared by all uploads.
     * It is built in the constructor, so it exists before any bind.
     */
    public MoveTrackService() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder.connectTimeout(10, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(10, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(10, TimeUnit.SECONDS);
        httpClient = okHttpClientBuilder.build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Bundle bundle = intent.getExtras();
        // The intent must carry extras under "moveTrackParams". The params are overwritten on
        // every bind, but tracking starts only while locationClient is null, so later binds change
        // only the upload options that submit reads, not the location options.
        moveTrackParams = (MoveTrackParams) bundle.getSerializable("moveTrackParams");
        if (locationClient == null) {
            trackStart(moveTrackParams);
        }
        return binder;
    }

    public class MoveTrackServiceBinder extends Binder {
        public MoveTrackService getService() {
            return MoveTrackService.this;
        }
    }

    /**
     * Order matters here: the listener is registered and options are set before start(). The
     * executor is also created before start(), so submit always has a pool when the first fix
     * arrives.
     */
    private void trackStart(MoveTrackParams moveTrackParams) {
        locationClient = new LocationClient(this);
        BDLocationListener locationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // A null fix or a server-error fix is dropped without an upload.
                if (bdLocation != null && bdLocation.getLocType() != BDLocation.TypeServerError) {
                    Map<String, Object> locationParams = new HashMap<>();
                    /*
                     * 时间
                     */
                    locationParams.put("time", bdLocation.getTime());
                    /*
                     * 定位结果类型
                     */
                    locationParams.put("locType", bdLocation.getLocType());
                    //定位类型描述
                    locationParams.put("description", bdLocation.getLocTypeDescription());
                    //纬度
                    locationParams.put("latitude", String.format("%.4f", bdLocation.getLatitude()));
                    //经度
                    locationParams.put("lontitude", String.format("%.4f", bdLocation.getLongitude()));
                    //半径
                    locationParams.put("radius", bdLocation.getRadius());
                    //国家码
                    locationParams.put("countryCode", bdLocation.getCountryCode());
                    //国家名称
                    locationParams.put("country", bdLocation.getCountry());
                    //城市编码
                    locationParams.put("citycode", bdLocation.getCityCode());
                    //城市名称
                    locationParams.put("city", bdLocation.getCity());
                    //区名称
                    locationParams.put("district", bdLocation.getDistrict());
                    //街道名称
                    locationParams.put("street", bdLocation.getStreet());
                    //地址信息
                    locationParams.put("addr", bdLocation.getAddrStr());
                    //位置语义描述
                    locationParams.put("locationDescribe", bdLocation.getLocationDescribe());
                    //GPS定位结果时，速度(单位 ：公里每小时)
                    if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) {
                        locationParams.put("speed", bdLocation.getSpeed());
                    } else {
                        locationParams.put("speed", 0);
                    }
                    //网络定位结果时，运营商信息
                    if (bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                        locationParams.put("operationers", bdLocation.getOperators());
                    } else {
                        locationParams.put("operationers", "");
                    }
                    // Hands the map to the pool, so the location callback does not wait for the
                    // HTTP call.
                    submit(locationParams);
                }
            }

            public void onConnectHotSpotMessage(String s, int i) {
            }
        };
        locationClient.registerLocationListener(locationListener);
        LocationClientOption clientOption = new LocationClientOption();
        // The Boolean getters are unboxed here, so openGPS and isNeedAddress must not be null.
        clientOption.setOpenGps(moveTrackParams.getOpenGPS());
        clientOption.setCoorType(moveTrackParams.getCoorType());
        clientOption.setScanSpan(moveTrackParams.getScanSpan());
        clientOption.setIsNeedAddress(moveTrackParams.getNeedAddress());
        clientOption.setProdName(moveTrackParams.getProdName());
        locationClient.setLocOption(clientOption);

        // A ScheduledThreadPoolExecutor runs at most its core size of 5 threads, with an unbounded
        // queue. Slow uploads therefore queue up, and uploads may finish out of order.
        int corePoolSize = 5;
        executor = new ScheduledThreadPoolExecutor(corePoolSize);
        locationClient.start();
    }

    /**
     * Builds and sends one POST per fix. Example in json mode: data {"a":1} with no prefix gives
     * the body {"a":1,"location":{...fields}}. Example in key-value mode: with prefix "p_", the
     * form holds p_time, p_city and so on, followed by a, which is not prefixed.
     */
    private void submit(final Map<String, Object> locationParams) {

        executor.execute(new Runnable() {
            @Override
            public void run() {

                Request.Builder requestBuilder = null;

                if (MoveTrackParams.DATA_TYPE_JSON.equals(moveTrackParams.dataType)) {
                    JSONObject dataJson = null;
                    try {
                        // Data is parsed again for each fix, and a parse failure drops only this
                        // upload.
                        dataJson = new JSONObject(moveTrackParams.getData());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("parse fails", e.toString());
                        return;
                    }
                    JSONObject locationJson = new JSONObject(locationParams);
                    String key = "location";
                    if (moveTrackParams.getPrefix() != null) {
                        key = moveTrackParams.getPrefix();
                    }
                    try {
                        // The location object replaces any entry in data that has the same key.
                        dataJson.put(key, locationJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("json put fails", e.toString());
                        return;
                    }
                    String json = dataJson.toString();
                    RequestBody requestBody = RequestBody.create(jsonMT, json);
                    requestBuilder = new Request.Builder()
                            .url(moveTrackParams.getUrl())
                            .post(requestBody);
                } else if (MoveTrackParams.DATA_TYPE_KEY_VALUE.equals(moveTrackParams.dataType)) {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    // HashMap iteration order is unspecified, so form field order can differ
                    // between uploads. Values are concatenated with "", so a null becomes "null".
                    for (String key : locationParams.keySet()) {
                        if (moveTrackParams.getPrefix() != null) {
                            formBuilder.add(moveTrackParams.getPrefix() + key, locationParams.get(key) + "");
                        } else {
                            formBuilder.add(key, locationParams.get(key) + "");
                        }
                    }

                    JSONObject dataJson = null;
                    try {
                        dataJson = new JSONObject(moveTrackParams.getData());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("parse fails2", e.toString());
                        return;
                    }

                    // Data entries come after the location fields. optString gives nested objects
                    // as their JSON text. FormBody.add appends, so a name found in both sources is
                    // sent twice.
                    Iterator<String> iterator = dataJson.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = dataJson.optString(key);
                        formBuilder.add(key, value);
                    }

                    RequestBody requestBody = formBuilder.build();

                    requestBuilder = new Request.Builder()
                            .url(moveTrackParams.getUrl())
                            .post(requestBody);
                }

                JSONObject jsonObjectHeaders = null;
                try {
                    // Headers are parsed after the body is built, so invalid header text drops the
                    // whole upload.
                    jsonObjectHeaders = new JSONObject(moveTrackParams.getHeaders());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("parse fails", e.toString());
                    return;
                }


                Iterator<String> iteratorHeaders = jsonObjectHeaders.keys();

                while (iteratorHeaders.hasNext()) {
                    String key = iteratorHeaders.next();
                    String value = jsonObjectHeaders.optString(key);
                    // addHeader appends, so a header set here is added next to any value of the
                    // same name rather than replacing it.
                    requestBuilder.addHeader(key, value);
                }

                Request request = requestBuilder.build();
                Call call = httpClient.newCall(request);

                try {
                    // The response status is not acted on, and the response is closed so that its
                    // connection goes back to the pool. Only an IOException is logged.
                    call.execute().close();
                } catch (IOException e) {
                    // Network failures are only logged: there is no retry, and that fix's data is
                    // lost.
                    Log.e("new", "网络异常：" + e.toString());
                }

            }

        });

    }

    @Override
    public void onDestroy() {
        // Location updates stop before the executor shuts down, so no new submit reaches a
        // shut-down pool. shutdown still lets queued uploads run.
        locationClient.stop();
        executor.shutdown();
        super.onDestroy();
    }
}
