/*
 * Closes any number of resources, skipping nulls and swallowing IOException so one failure does
 * not stop the rest from closing.
 */
package com.brivatia.peanuthull.tunnel.util;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

    /**
     * 关闭流，忽略 null 与关闭时的异常
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
