package com.welmelin.welmelin.activity.me;

import com.welmelin.welmelin.activity.map.ActMap;

/**
 * 我的关注 地图形式
 */
public class ActMeMyattentionposition extends ActMap {
}
