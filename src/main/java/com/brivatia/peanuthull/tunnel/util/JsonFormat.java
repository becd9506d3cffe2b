/*
 * Turns specific server response strings into bean objects: update info, an advertisement, payment
 * parameters and a product. Fields are read through JSONUtils' lenient readers, so a missing or
 * null field becomes "", -1 or false. Structural problems, such as malformed text or an absent
 * required object or array, surface as a JSONException thrown to the caller. Array responses use
 * only their first element. getNormalError builds a Flowable that fails with a given message.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.content.Context;
import android.text.TextUtils;

import com.brivatia.peanuthull.tunnel.bean.AdverInfo;
import com.brivatia.peanuthull.tunnel.bean.DownloadInfo;
import com.brivatia.peanuthull.tunnel.bean.ImageInfo;
import com.brivatia.peanuthull.tunnel.bean.PayParams;
import com.brivatia.peanuthull.tunnel.bean.ProduceInfo;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFormat {
    private static final String JSON_FORMAT_ERROR = "JSON_FORMAT_ERROR";
    public static DownloadInfo parseDownloadInfo(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        DownloadInfo downloadInfo = new DownloadInfo();
        // A missing or null isforce means the update is not forced.
        boolean isforce = JSONUtils.safeBooleanInfo(jsonObject,"isforce");
        downloadInfo.setForce(isforce);
        // The version object is required; if it is absent, getJSONObject throws to the caller.
        JSONObject version = jsonObject.getJSONObject("version");
        String url = JSONUtils.safeStringInfo(version,"downloadurl");
        // An upgrade is flagged exactly when a non-empty download url is present.
        downloadInfo.setUpgrade(!TextUtils.isEmpty(url));
        downloadInfo.setDownloadUrl(url);
        // The memo text passes through UIUtils.convertUnicode before it is stored.
        String message = UIUtils.convertUnicode(JSONUtils.safeStringInfo(version,"memo"));
        downloadInfo.setMessage(message);
        String newVersion = JSONUtils.safeStringInfo(version,"versionno");
        downloadInfo.setNewVersion(newVersion);
        LogUtil.i("phtunnel","downloadInfo" + downloadInfo);
        return downloadInfo;
    }

    /**
     * 获取广告页面url
     */
    public static Flowable<AdverInfo> getAdverUrl(String result,Context context) throws JSONException {
        // Parse errors are thrown synchronously from this method rather than emitted through the
        // returned Flowable.
        JSONArray jsonArray = new JSONArray(result);
        AdverInfo adverInfo = new AdverInfo();
        // An empty array emits an AdverInfo with none of its fields set.
        if(jsonArray.length() > 0){
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            String url = JSONUtils.safeStringInfo(jsonObject,"url");
            adverInfo.setUrl(url);
            String expireTime = JSONUtils.safeStringInfo(jsonObject,"expiretime");
            adverInfo.setExpireData(expireTime);
            // The medias array is required on the first element; a media entry without width or
            // height gets -1 for that dimension.
            JSONArray medias = jsonObject.getJSONArray("medias");
            ArrayList<ImageInfo> mediaInfos = new ArrayList<>();
            for (int i = 0 ; i < medias.length(); i++){
                ImageInfo imageInfo = new ImageInfo();
                JSONObject media = medias.getJSONObject(i);
                imageInfo.setUrl(JSONUtils.safeStringInfo(media,"url"));
                imageInfo.setWidth(JSONUtils.safeIntInfo(media,"width"));
                imageInfo.setHeight(JSONUtils.safeIntInfo(media,"height"));
                imageInfo.setContentType(JSONUtils.safeStringInfo(media,"content-type"));
                mediaInfos.add(imageInfo);
            }
            // The picture url is chosen by UIUtils.calculationSuitableImage from the collected
            // media, using the given context.
            adverInfo.setPicUrl(UIUtils.calculationSuitableImage(mediaInfos,context));
            LogUtil.i("adver","adver" + adverInfo);
        }
        return Flowable.just(adverInfo);
    }

    public static PayParams parsePayParams(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        PayParams payParams = new PayParams();
        // The response's "sn" is stored as the payment id, and "ordersn" is stored as the bean's
        // sn.
        payParams.setPaymentId(JSONUtils.safeStringInfo(jsonObject,"sn"));
        payParams.setSn(JSONUtils.safeStringInfo(jsonObject,"ordersn"));
        return payParams;
    }

    public static ProduceInfo parseProduct(String result) throws JSONException {
        JSONArray jsonArray = new JSONArray(result);
        ProduceInfo produceInfo = new ProduceInfo();
        // Only the first product is read; an empty array returns a ProduceInfo with nothing set.
        if(jsonArray.length() > 0){
            JSONObject jsonObject1 = jsonArray.getJSONObject(0);
            produceInfo.setFeatureid(JSONUtils.safeStringInfo(jsonObject1,"featureid"));
            produceInfo.setProductid(JSONUtils.safeIntInfo(jsonObject1,"productid"));
            produceInfo.setItemid(JSONUtils.safeIntInfo(jsonObject1,"itemid"));
            produceInfo.setName(JSONUtils.safeStringInfo(jsonObject1,"name"));
            produceInfo.setIscountable(JSONUtils.safeBooleanInfo(jsonObject1,"iscountable"));
            produceInfo.setPrice(JSONUtils.safeStringInfo(jsonObject1,"price"));
        }
        return produceInfo;
    }

    private static  <T> Flowable<T> getNormalError(){
        return getNormalError(JSON_FORMAT_ERROR);
    }

    public static  <T> Flowable<T> getNormalError(String error){
        // The error is signalled on subscription, and each subscription receives a fresh Throwable
        // with the given message.
        return Flowable.create(e -> e.onError(new Throwable(error)), BackpressureStrategy.BUFFER);
    }

}
