/*
 * Reads one notice object into fields: initParams copies type, title, content, actioncontent,
 * isupgrade and link through the JSONUtils safe readers, and the getters expose them. getType can
 * be compared with VERSION_STATUS_FORBIDDEN_TYPE to tell a blocking notice from an ordinary one.
 */
package com.brivatia.peanuthull.tunnel.bean;

import com.brivatia.peanuthull.tunnel.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本公告：one item of "notices" in the prohibition reply,
 * {"type":2,"title":"...","content":"...","actioncontent":"...","isupgrade":true,"link":"..."}.
 * A notice of type VERSION_STATUS_FORBIDDEN_TYPE forbids this version; its action either runs the
 * upgrade (isupgrade) or opens link.
 */
public class VersionStatusBean {
    /**
     * 禁用当前版本（其他类型为普通公告，不影响登录）
     */
    public static final int VERSION_STATUS_FORBIDDEN_TYPE = 2;

    private int type;
    private String title;
    private String content;
    private String actionContent;
    private boolean isUpgrade;
    private String link;

    /**
     * Must run before the getters hold data; until then the strings are null, type is 0 and
     * isUpgrade is false. It declares JSONException, so if a read throws partway through, the
     * fields already read keep their new values and the rest keep their old ones.
     */
    public void initParams(JSONObject jsonObject) throws JSONException {
        type = JSONUtils.safeIntInfo(jsonObject, "type");
        title = JSONUtils.safeStringInfo(jsonObject, "title");
        content = JSONUtils.safeStringInfo(jsonObject, "content");
        actionContent = JSONUtils.safeStringInfo(jsonObject, "actioncontent");
        isUpgrade = JSONUtils.safeBooleanInfo(jsonObject, "isupgrade");
        link = JSONUtils.safeStringInfo(jsonObject, "link");
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getActionContent() {
        return actionContent;
    }

    public boolean isUpgrade() {
        return isUpgrade;
    }

    public String getLink() {
        return link;
    }
}
