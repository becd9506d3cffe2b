/*
 * Carries a parameter string, an Activity and a PayCallBack together so they can be passed on as
 * one object; there are no checks, and any field left unset stays null.
 */
package com.brivatia.peanuthull.tunnel.bean;

import android.app.Activity;

import com.brivatia.peanuthull.tunnel.listeners.PayCallBack;

public class AliPayParams
{

    private String parameter;


    /**
     * Holds a strong reference, so the Activity stays reachable for as long as this object is.
     */
    private Activity activity;


    private PayCallBack callBack;


    public String getParameter()
    {
        return parameter;
    }

    public void setParameter(String parameter)
    {
        this.parameter = parameter;
    }

    public Activity getActivity()
    {
        return activity;
    }

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    public PayCallBack getCallBack()
    {
        return callBack;
    }

    public void setCallBack(PayCallBack callBack)
    {
        this.callBack = callBack;
    }
}
