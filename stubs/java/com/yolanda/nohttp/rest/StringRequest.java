// Stand-in for the NoHttp library API (1.0.x), written for this project.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.RequestMethod;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Decodes the body with the charset of its Content-Type, UTF-8 when none is named.
 */
public class StringRequest extends Request<String> {

    public StringRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    @Override
    public String parseResponse(Headers responseHeaders, byte[] responseBody) {
        Charset charset = StandardCharsets.UTF_8;
        String contentType = responseHeaders.getValue("Content-Type");
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    charset = Charset.forName(pair[1].trim().replace("\"", ""));
                }
            }
        }
        return new String(responseBody, charset);
    }
}
