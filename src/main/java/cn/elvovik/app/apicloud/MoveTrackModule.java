/*
 * Exposes two methods that script code in the web view can call to start and stop background
 * location tracking. startLocation checks the call's options, copies them into a MoveTrackParams
 * and, if no service is bound, binds MoveTrackService with those params in the intent. The reply
 * for a started bind is sent later, from the connection callback, through the call context saved
 * in a field. The status field is shared by the script calls and the connection callbacks, and it
 * decides whether a new call binds again. stopLocation unbinds and resets that state.
 */
package cn.elvovik.app.apicloud;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import cn.elvovik.app.android.utils.JSONUtil;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

public class MoveTrackModule extends UZModule {

    private MoveTrackService moveTrackService;
    private int status = 0;// 服务状态：0 -> 未开启， 1 -> 开启中， 2 -> 已开启
    private ServiceConnection connection;
    /**
     * Holds the call that began binding, so the asynchronous onServiceConnected can answer it;
     * each new bind replaces it.
     */
    private UZModuleContext startServiceModuleContext;

    public MoveTrackModule(UZWebView webView) {
        super(webView);
    }

    private void startMoveTrackService(MoveTrackParams params) {
        // Set to 1 before bindService, so a second startLocation made while binding is still
        // pending reports "starting" instead of binding twice.
        status = 1;
        Intent intent = new Intent(getContext(), MoveTrackService.class);
        Bundle bundle = new Bundle();
        // The service reads this key in onBind, so the key and the Serializable type must match on
        // both sides.
        bundle.putSerializable("moveTrackParams", params);
        intent.putExtras(bundle);
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                MoveTrackService.MoveTrackServiceBinder binder = (MoveTrackService.MoveTrackServiceBinder) iBinder;
                moveTrackService = binder.getService();
                status = 2;
                JSONObject ret = new JSONObject();
                JSONUtil.put(ret, "code", status);
                JSONUtil.put(ret, "msg", "服务启动成功");
                // The reply code is 2, the status just set.
                startServiceModuleContext.success(ret, true);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                moveTrackService = null;
                // Resetting to 0 lets a later startLocation bind again.
                status = 0;
            }
        };
        getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @UzJavascriptMethod
    public void jsmethod_startLocation(final UZModuleContext moduleContext) {
        JSONObject ret = new JSONObject();
        MoveTrackParams params = new MoveTrackParams();
        // The url is required: a missing or whitespace-only value is answered with code -1, and
        // nothing starts.
        String url = moduleContext.optString("url");
        if(url != null && url.trim().length() != 0) {
            params.setUrl(url);
        }else{
            JSONUtil.put(ret, "code", -1);
            JSONUtil.put(ret, "msg", "url不能为空");
            moduleContext.success(ret, true);
            return;
        }

        // Optional options follow one rule: if absent, the MoveTrackParams default stays; if
        // present but not allowed, the call gets code -1 and returns before any bind.
        String dataType = moduleContext.optString("dataType", null);
        if (dataType != null) {
            if (dataType.equals(MoveTrackParams.DATA_TYPE_JSON) || dataType.equals(MoveTrackParams.DATA_TYPE_KEY_VALUE)) {
                params.setDataType(dataType);
            } else {
                JSONUtil.put(ret, "code", -1);
                JSONUtil.put(ret, "msg", "dataType目前只支持json或key-value");
                moduleContext.success(ret, true);
                return;
            }
        }

        String coorType = moduleContext.optString("coorType", null);
        if (coorType != null) {
            if (coorType.equals("bd09ll") || coorType.equals("gcj02") || coorType.equals("bd09")) {
                params.setCoorType(coorType);
            } else {
                JSONUtil.put(ret, "code", -1);
                JSONUtil.put(ret, "msg", "coorType目前只支持bd09ll、gcj02和bd09三种类型");
                moduleContext.success(ret, true);
                return;
            }
        }

        JSONObject data = moduleContext.optJSONObject("data");
        if (data != null) {
            params.setData(data.toString());
        }

        JSONObject headers = moduleContext.optJSONObject("headers");
        if (headers != null) {
            params.setHeaders(headers.toString());
        }

        // These defaults (GPS on, no address) are the same as the MoveTrackParams field defaults.
        params.setOpenGPS(moduleContext.optBoolean("openGPS", true));
        // Integer.MIN_VALUE marks "not given", so an absent scanSpan keeps 3000, while 0 or -5 is
        // rejected with code -1.
        int scanSpan = moduleContext.optInt("scanSpan", Integer.MIN_VALUE);
        if (scanSpan != Integer.MIN_VALUE) {
            if (scanSpan > 0) {
                params.setScanSpan(scanSpan);
            } else {
                JSONUtil.put(ret, "code", -1);
                JSONUtil.put(ret, "msg", "scanSpan必需大于0");
                moduleContext.success(ret, true);
                return;
            }
        }
        params.setNeedAddress(moduleContext.optBoolean("isNeedAddress", false));
        String prodName = moduleContext.optString("prodName");
        if (prodName != null && prodName.trim().length() > 0) {
            params.setProdName(prodName);
        }

        String prefix = moduleContext.optString("prefix");
        if (prefix != null && prefix.trim().length() > 0) {
            params.setPrefix(prefix);
        }

        // Only status 0 starts a bind. In states 1 and 2 the options of this call are dropped, and
        // the reply code is the current status.
        if (status == 0) {
            startServiceModuleContext = moduleContext;
            startMoveTrackService(params);
            return;
        }
        if (status == 1) {
            JSONUtil.put(ret, "msg", "服务启动中");
        } else if (status == 2) {
            JSONUtil.put(ret, "msg", "服务已启动");
        }
        JSONUtil.put(ret, "code", status);
        moduleContext.success(ret, true);
    }

    @UzJavascriptMethod
    public void jsmethod_stopLocation(final UZModuleContext moduleContext) {
        try {
            if (connection != null) {
                // Unbinds through the calling context's Context. unbindService throws
                // IllegalArgumentException for a connection that is not registered, which is
                // caught below.
                moduleContext.getContext().unbindService(connection);
                connection = null;
            }
        } catch (IllegalArgumentException e) {
            connection = null;
            Log.e("jsmethod_stopLocation:", e.toString());
        }
        // Status and the service reference are cleared on every call, whether or not an unbind
        // happened. No reply is sent to moduleContext.
        status = 0;
        moveTrackService = null;
    }
}
