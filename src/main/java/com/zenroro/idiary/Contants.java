/*
 * Holds one mutable static flag, false by default and not persisted by this class.
 */
package com.zenroro.idiary;

public class Contants {

    //是否隐藏天气和心情
    public static boolean isHideWeatherAndEmotion = false;

}
