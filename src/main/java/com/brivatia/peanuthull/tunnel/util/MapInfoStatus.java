package com.brivatia.peanuthull.tunnel.util;

import android.content.Context;

import com.brivatia.peanuthull.tunnel.R;

public class MapInfoStatus {

    public static String getMapInfoStatus(int value ,Context context){
        String errInfo;
        switch (value) {
            case 1:
                errInfo = context.getString(R.string.add_mapped_error_1);
                break;
            case 3:
                errInfo = context.getString(R.string.add_mapped_error_3);
                break;
            case 4:
                errInfo = context.getString(R.string.add_mapped_error_4);
                break;
            case 201:
                errInfo = context.getString(R.string.add_mapped_error_201);
                break;
            case 206:
                errInfo = context.getString(R.string.add_mapped_error_206);
                break;
            case 301:
                errInfo = context.getString(R.string.add_mapped_error_301);
                break;
            case 302:
                errInfo = context.getString(R.string.add_mapped_error_302);
                break;
            case 303:
                errInfo = context.getString(R.string.add_mapped_error_303);
                break;
            case 304:
                errInfo = context.getString(R.string.add_mapped_error_304);
                break;
            case 305:
                errInfo = context.getString(R.string.add_mapped_error_305);
                break;
            case -1:
                errInfo = context.getString(R.string.active_peanuthull_error);
                break;
            case -2:
                errInfo = context.getString(R.string.active_forward_service_error);
                break;
            case -3:
                errInfo = context.getString(R.string.add_default_domaim_error);
                break;
            default:
                errInfo = context.getString(R.string.add_default_domaim_error);
                break;
        }
        return errInfo;
    }
}
