/*
 * Describes a game with its latest post text, picture URLs and user, post and good counts, and is
 * identified as a list item by gameID turned into a string. Two helpers prepare latestPostContent
 * for display: stripLatestPostContent cuts #text# tags from both ends, and formatLatestPostContent
 * cuts one leading tag built from gameName and then any leading newlines. Both read
 * latestPostContent directly, so it must be non-null before either is called.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Game implements IFListItem {
    public String gameName;
    public int gameID;
    public String latestPostContent;
    public String latestPostPicUrl;
    public String homePicUrl;
    public int userCount;
    public int postCount;
    public int goodCount;

    @Override
    public String getTimeStamp() {
        return null;
    }

    @Override
    public String getSec() {
        return null;
    }

    @Override
    public String getInc() {
        return null;
    }

    @Override
    public String getGood() {
        return null;
    }

    @Override
    public String getId() {
        return String.valueOf(gameID);
    }

    public String stripLatestPostContent(){
        // Full-width ＃ signs are mapped to # first, so tags typed in either form match the
        // patterns below.
        String tmp = latestPostContent.replaceAll("＃","#");

        Pattern hashTagsPattern = Pattern.compile("(^#[^#]+#)");

        tmp = tmp.trim();
        Matcher m = hashTagsPattern.matcher(tmp);
        // Each pass removes one leading tag, trims, and builds a new matcher, because the old one
        // still scans the previous string; for example "#A# #B# hi #C#" loses "#A#" and then
        // "#B#", leaving "hi #C#".
        while(m.find()) {
            int start = m.start();
            int end = m.end();
            tmp = (tmp.substring(0,start) + tmp.substring(end)).trim();
            m = hashTagsPattern.matcher(tmp);
        }

        // The anchored-at-end pattern then removes trailing tags the same way, so "hi #C#" becomes
        // "hi"; tags in the middle of the text are kept.
        hashTagsPattern = Pattern.compile("(#[^#]+#$)");
        tmp = tmp.trim();
        m = hashTagsPattern.matcher(tmp);
        while(m.find()) {
            int start = m.start();
            int end = m.end();
            tmp = (tmp.substring(0,start) + tmp.substring(end)).trim();
            m = hashTagsPattern.matcher(tmp);
        }

        return tmp.trim();
    }

    /**
     * Tries "#name " first and "#name# " only if the first is absent, so at most one prefix is
     * removed; with gameName "Go", "#Go# \nhi" becomes "\nhi".
     */
    public String formatLatestPostContent() {
        String tmp = latestPostContent;
        String prefix = "#" + gameName + " ";
        // the prefix is cut literally, since game names may hold regex characters
        if (tmp.startsWith(prefix)) {
            tmp = tmp.substring(prefix.length());
        } else {
            prefix = "#" + gameName + "# ";
            if (tmp.startsWith(prefix)) {
                tmp = tmp.substring(prefix.length());
            }
        }

        // Each pass drops one leading newline, so "\n\nhi" becomes "hi"; carriage returns and
        // spaces are not removed here.
        prefix = "\n";
        while(tmp.startsWith(prefix)) {
            tmp = tmp.replaceFirst(prefix,"");
        }

        return tmp;
    }
}
