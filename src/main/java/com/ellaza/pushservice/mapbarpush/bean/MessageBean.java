/*
 * Serializable data holder for one push message, with an id, an int type, the API key of the app
 * it is meant for, display text and custom content, three int display switches, a time string, the
 * notice id and the receipt type. Setters store values as given. Nothing here checks that a type
 * or switch is in range.
 */
package com.ellaza.pushservice.mapbarpush.bean;

import java.io.Serializable;

/**
 * A push message as JsonUtil reads it, with the id of its notice and the type of its receipt.
 */
public class MessageBean implements Serializable {
    /**
     * Fixed explicitly so Java serialization does not derive the id from the field layout. Streams
     * written before a field change stay readable only while this stays 1.
     */
    private static final long serialVersionUID = 1L;

    private String messageId;
    /**
     * MessageHandleMannger picks a handler from this value: 1 gives a notice handler, 2 gives a
     * pass-through handler, and any other value gives no handler.
     */
    private int messageType;
    private String apiKey;
    private String title;
    private String icon;
    private String content;
    private String customContent;
    /**
     * These switches are kept as ints, not booleans. In ChannelTest a push with clearable 1 yields
     * a notice without the ongoing flag.
     */
    private int shakeable;
    private int bellable;
    private int clearable;
    private String time;
    /**
     * Passed back to onNotificationClicked. In ChannelTest the first posted notice reports 1 here.
     */
    private int noticeId;
    /**
     * Kept beside the message so a receipt can be built from the bean alone.
     */
    private int responseType;

    public String getMessageId() { return messageId; }
    public void setMessageId(String messageId) { this.messageId = messageId; }
    public int getMessageType() { return messageType; }
    public void setMessageType(int messageType) { this.messageType = messageType; }
    public String getApiKey() { return apiKey; }
    public void setApiKey(String apiKey) { this.apiKey = apiKey; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getCustomContent() { return customContent; }
    public void setCustomContent(String customContent) { this.customContent = customContent; }
    public int getShakeable() { return shakeable; }
    public void setShakeable(int shakeable) { this.shakeable = shakeable; }
    public int getBellable() { return bellable; }
    public void setBellable(int bellable) { this.bellable = bellable; }
    public int getClearable() { return clearable; }
    public void setClearable(int clearable) { this.clearable = clearable; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public int getNoticeId() { return noticeId; }
    public void setNoticeId(int noticeId) { this.noticeId = noticeId; }
    public int getResponseType() { return responseType; }
    public void setResponseType(int responseType) { this.responseType = responseType; }
}
