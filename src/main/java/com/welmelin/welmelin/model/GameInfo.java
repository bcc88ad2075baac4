/*
 * Extends SimpleModel with a data object whose homePicUrl getHomePicUrl returns; data must be
 * non-null when it is read.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.SimpleModel;

public class GameInfo extends SimpleModel {
    public GameInfoData data;

    public String getHomePicUrl() {
        return data.homePicUrl;
    }

    static class GameInfoData {
        public String homePicUrl;
    }
}
