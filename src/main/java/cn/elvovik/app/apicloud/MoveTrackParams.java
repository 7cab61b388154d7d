/*
 * Serializable holder for tracking options, passed inside the bind intent from the module to the
 * service. Its field initialisers are the values used when the script leaves an option out. The
 * service reads location options from it once, when tracking starts, and reads upload options on
 * every upload.
 */
package cn.elvovik.app.apicloud;

import java.io.Serializable;

public class MoveTrackParams implements Serializable {
    public static final String DATA_TYPE_JSON = "json";
    public static final String DATA_TYPE_KEY_VALUE = "key-value";
    public String url;
    /**
     * The service builds a request body only for the two constants above, and the module accepts
     * no other value.
     */
    public String dataType = DATA_TYPE_JSON;
    /**
     * Headers and data hold the text of a JSON object. The service parses both again on each
     * upload, so they must stay valid JSON object text.
     */
    public String headers = "{}";
    public String data = "{}";
    public Boolean openGPS = true;
    public String coorType = "bd09ll";
    /**
     * Passed to LocationClientOption.setScanSpan, and the module accepts only values above 0.
     */
    public int scanSpan = 3000;
    public Boolean isNeedAddress = false;
    public String prodName = "apicloud";
    /**
     * When set, it replaces the "location" key in json mode, and in key-value mode it is put
     * before each location field name.
     */
    public String prefix;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDataType() {
        return dataType;
    }

    /**
     * Returns an instance with its defaults cleared: the Boolean and String options are null and
     * scanSpan is -1. The data field keeps "{}", and url and prefix stay null.
     */
    public static MoveTrackParams getNotInitializedInstance(){
        MoveTrackParams moveTrackParams = new MoveTrackParams();
        moveTrackParams.setDataType(null);
        moveTrackParams.setOpenGPS(null);
        moveTrackParams.setCoorType(null);
        moveTrackParams.setScanSpan(-1);
        moveTrackParams.setNeedAddress(null);
        moveTrackParams.setProdName(null);
        moveTrackParams.setHeaders(null);
        return moveTrackParams;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public Boolean getOpenGPS() {
        return openGPS;
    }

    public void setOpenGPS(Boolean openGPS) {
        this.openGPS = openGPS;
    }

    public String getCoorType() {
        return coorType;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public Boolean getNeedAddress() {
        return isNeedAddress;
    }

    public void setNeedAddress(Boolean needAddress) {
        isNeedAddress = needAddress;
    }

    public String getProdName() {
        return prodName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getHeaders() {
        return headers;
    }

    public void setHeaders(String headers) {
        this.headers = headers;
    }
}
