/*
 * Extends SimpleModel with a nested content string that getMessage returns; data must be set
 * before it is called.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.SimpleModel;

public class InvitationMessage extends SimpleModel {
    public Content data;

    static class Content {
        public String content;
    }

    public String getMessage() {
        return data.content;
    }
}
