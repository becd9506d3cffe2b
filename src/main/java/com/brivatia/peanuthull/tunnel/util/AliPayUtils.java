/*
 * Runs an in-app Alipay payment in three steps. preParePay fetches an order string from the server
 * through HttpRequestUtils.getPayInfo, and parseData extracts it from the JSON reply. aliPay then
 * hands the order to the Alipay SDK's PayTask on an AsyncTask worker thread. Results reach the
 * PayCallBack as integer codes: 2 when fetching or parsing fails, otherwise onSuccess, 3, 4 or 5
 * from the SDK's result status. The callback may be null, and every use of it is guarded.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.brivatia.peanuthull.tunnel.alipay.PayResult;
import com.brivatia.peanuthull.tunnel.bean.AliPayParams;
import com.brivatia.peanuthull.tunnel.bean.AliPayResult;
import com.brivatia.peanuthull.tunnel.listeners.PayCallBack;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayUtils {

    private static final String ERROR_GET_PAYMENT_INFO_FAIL = "ERROR_GET_PAYMENT_INFO_FAIL";

    public static void preParePay(final String serialSign, String serialno, final Activity activity, final PayCallBack callBack) {
        // Network failures, a JSONException from parseData, and the error Flowable for a non-100
        // code all reach the throwable handler below. Each is reported as onError(2).
        HttpRequestUtils.getPayInfo(serialno, serialSign).flatMap(
                data -> parseData(data)).compose(Subscribe.switchSchedulers()).subscribe(result -> {
                    // onLoadPayApi fires as soon as the AsyncTask is queued, before the payment
                    // outcome is known; the outcome arrives later in onPostExecute.
                    aliPay(result, activity, callBack);
                    if(callBack != null){
                        callBack.onLoadPayApi();
                    }
                },
                throwable -> {
                    if (callBack != null) {
                        callBack.onError(2);
                    }
                });
    }

    /**
     * Expects a reply shaped like {"code":100,"datas":{"parameter":"..."}}. Any other code yields
     * a Flowable that errors with ERROR_GET_PAYMENT_INFO_FAIL. Malformed JSON or missing keys
     * throw JSONException, which flatMap also turns into an error.
     */
    private static Flowable<String> parseData(String reply) throws JSONException {
        JSONObject jsonObject = new JSONObject(reply);
        if (jsonObject.getInt("code") == 100) {
            JSONObject datas = jsonObject.getJSONObject("datas");
            String orderInfo = datas.getString("parameter");
            return Flowable.just(orderInfo);
        } else {
            return Flowable.create(e -> e.onError(new Throwable(ERROR_GET_PAYMENT_INFO_FAIL)), BackpressureStrategy.BUFFER);
        }
    }

    private static void aliPay(String parameter, Activity activity, PayCallBack callBack) {
        AliPayParams aliPayParams = new AliPayParams();
        aliPayParams.setActivity(activity);
        aliPayParams.setParameter(parameter);
        aliPayParams.setCallBack(callBack);
        // AliPayParams bundles the activity, order string and callback, because execute passes a
        // single parameter type through to doInBackground.
        new AliPayTask().execute(aliPayParams);
    }

    private static class AliPayTask extends AsyncTask<AliPayParams, Void, AliPayResult> {

        @Override
        protected AliPayResult doInBackground(AliPayParams... params) {
            // PayTask.pay blocks until the Alipay flow ends, so it runs here on the worker thread.
            // The true argument asks the SDK to show its loading indicator.
            PayTask alipay = new PayTask(params[0].getActivity());
            String result = alipay.pay(params[0].getParameter(), true);
            // Only the parsed resultStatus is carried forward, together with the callback, to
            // onPostExecute on the main thread.
            PayResult payResult = new PayResult(result);
            String resultStatus = payResult.getResultStatus();
            AliPayResult aliPayResult = new AliPayResult();
            aliPayResult.setCallBack(params[0].getCallBack());
            aliPayResult.setResult(resultStatus);
            return aliPayResult;
        }

        @Override
        protected void onPostExecute(AliPayResult result) {
            // The status string picks the callback: "9000" calls onSuccess, "8000" gives
            // onError(4), "6001" gives onError(3). Anything else, including null, gives
            // onError(5); for example "4000" reaches the last branch and yields 5.
            if (TextUtils.equals("9000", result.getResult())) {
                if (result.getCallBack() != null) {
                    result.getCallBack().onSuccess();
                }
            } else {
                if (TextUtils.equals("8000", result.getResult())) {
                    if (result.getCallBack() != null) {
                        result.getCallBack().onError(4);
                    }
                } else {
                    if (TextUtils.equals("6001", result.getResult())) {
                        if (result.getCallBack() != null) {
                            result.getCallBack().onError(3);
                        }
                    } else {
                        if (result.getCallBack() != null) {
                            result.getCallBack().onError(5);
                        }
                    }
                }
            }
        }
    }
}
