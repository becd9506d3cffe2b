/*
 * Forwards one custom event id to two analytics SDKs, MobclickAgent and GsManager, in that order.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.content.Context;

import com.getui.gs.sdk.GsManager;
import com.umeng.analytics.MobclickAgent;

public class Event {

    public static void send(String eventId, Context context) {
        //友盟记录自定义事件
        MobclickAgent.onEvent(context, eventId);
        //个推记录自定义事件
        GsManager.getInstance().onEvent(eventId);

    }

}
