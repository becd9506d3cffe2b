/*
 * Turns an add-mapping result code into a localized message. Each listed AddMapInfoStatus constant
 * selects its own string resource, and ERROR_DEFAULT_ADDMAPINFO and any unlisted code both fall
 * back to add_default_domaim_error, so every input gets some message. Because switch labels must
 * be distinct compile-time constants, the AddMapInfoStatus values used here are distinct constant
 * ints. To support a new code, add a case and a string resource; without a case the code shows the
 * default text.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.content.Context;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.enums.AddMapInfoStatus;

public class MapInfoStatus {

    /**
     * The context is used only to look up string resources. For example, ERROR_ADDMAPINFO_201
     * returns the text of add_mapped_error_201, and a code with no case returns
     * add_default_domaim_error.
     */
    public static String getMapInfoStatus(int value ,Context context){
        String errInfo;
        switch (value) {
            case AddMapInfoStatus.ERROR_ADDMAPINFO_1:
                errInfo = context.getString(R.string.add_mapped_error_1);
                break;
            case AddMapInfoStatus.ERROR_ADDMAPINFO_3:
                errInfo = context.getString(R.string.add_mapped_error_3);
                break;
            case AddMapInfoStatus.ERROR_ADDMAPINFO_4:
                errInfo = context.getString(R.string.add_mapped_error_4);
                break;
            case AddMapInfoStatus.ERROR_ADDMAPINFO_201:
                errInfo = context.getString(R.string.add_mapped_error_201);
                break;
            case AddMapInfoStatus.ERROR_ADDMAPINFO_206:
                errInfo = context.getString(R.string.add_mapped_error_206);
                break;
            case AddMapInfoStatus.ERROR_ADDMAPINFO_301:
                errInfo = context.getString(R.string.add_mapped_error_301);
                break;
            case AddMapInfoStatus.ERROR_ADDMAPINFO_302:
                errInfo = context.getString(R.string.add_mapped_error_302);
                break;
            case AddMapInfoStatus.ERROR_ADDMAPINFO_303:
                errInfo = context.getString(R.string.add_mapped_error_303);
                break;
            case AddMapInfoStatus.ERROR_ADDMAPINFO_304:
                errInfo = context.getString(R.string.add_mapped_error_304);
                break;
            case AddMapInfoStatus.ERROR_ADDMAPINFO_305:
                errInfo = context.getString(R.string.add_mapped_error_305);
                break;
            // These two codes come from activating processes rather than from the mapping itself,
            // but they are reported through the same lookup.
            case AddMapInfoStatus.ERROR_ACTIVE_PEANUTHULL:
                errInfo = context.getString(R.string.active_peanuthull_error);
                break;
            case AddMapInfoStatus.ERROR_ACTIVE_FORWARD_SERVICE:
                errInfo = context.getString(R.string.active_forward_service_error);
                break;
            // This case and the default branch return the same string.
            case AddMapInfoStatus.ERROR_DEFAULT_ADDMAPINFO:
                errInfo = context.getString(R.string.add_default_domaim_error);
                break;
            default:
                errInfo = context.getString(R.string.add_default_domaim_error);
                break;
        }
        return errInfo;
    }
}
