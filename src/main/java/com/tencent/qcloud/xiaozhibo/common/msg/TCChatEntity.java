/*
 * Holds one chat row's sender, text and kind; the codes for the kind are noted on its field, and
 * the list adapter shows only the sender and the text.
 */
package com.tencent.qcloud.xiaozhibo.common.msg;

/**
 * One line of the live room's chat list.
 */
public class TCChatEntity {
    private String senderName;
    private String content;
    private int type;   // 0 chat, 1 joined, 2 left

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
