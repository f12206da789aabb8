package com.syrora.jiatianxia.utils;

/**
 * Key IDs for each device class. The same number means a different key in each group, so the group
 * must be known to read a value. The fields are public and not final, so they can be reassigned at
 * runtime and are not inlined as constants.
 */
public class Config {


    /**
     * TV 电视
     */
    public static int TV_POWER = 1;//电源
    public static int TV_SIGNAL = 2;//信号源
    public static int TV_MENU = 3;//菜单
    public static int TV_RETURN = 4;//返回
    public static int TV_HOME_PAGE = 5;//主页
    public static int TV_MUTE = 6;//静音
    public static int TV_VOL_UP = 7;//音量+
    public static int TV_VOL_DOWN = 8;//音量-
    public static int TV_CHANNEL_UP = 9;//频道+
    public static int TV_CHANNEL_DOWN = 10;//频道-
    public static int TV_MENU_UP = 11;//菜单上
    public static int TV_MENU_DOWN = 12;//菜单下
    public static int TV_MENU_LEFT = 13;//菜单左
    public static int TV_MENU_RIGHT = 14;//菜单右
    public static int TV_MENU_OK = 15;//菜单确定
    public static int TV_ONE = 16;//1
    public static int TV_TWO = 17;//2
    public static int TV_THREE = 18;//3
    public static int TV_FOUR = 19;//4
    public static int TV_FIVE = 20;//5
    public static int TV_SIX = 21;//6
    public static int TV_SEVEN = 22;//7
    public static int TV_EIGHT = 23;//8
    public static int TV_NINE = 24;//9
    public static int TV_ZERO = 25;//0
    public static int TV_Y = 26;//+
    public static int TV_PER = 27;//%

    /**
     * The TV_TOP numbering follows TV only for power (1). From 2 on it diverges: 2 is the signal
     * key in TV but volume up in TV_TOP.
     */
    public static int TV_TOP_POWER = 1;//电源
    public static int TV_TOP_VOL_UP = 2;//音量+
    public static int TV_TOP_VOL_DOWN = 3;//音量-
    public static int TV_TOP_CHANNEL_UP = 4;//频道+
    public static int TV_TOP_CHANNEL_DOWN = 5;//频道-
    public static int TV_TOP_MENU = 6;//菜单键
    public static int TV_TOP_MENU_UP = 7;//菜单上
    public static int TV_TOP_MENU_DOWN = 8;//菜单下
    public static int TV_TOP_MENU_LEFT = 9;//菜单左
    public static int TV_TOP_MENU_RIGHT = 10;//菜单右
    public static int TV_TOP_MENU_OK = 11;//确定
    public static int TV_TOP_RETURN = 12;//返回键
    public static int TV_TOP_MUTE = 13;//静音键
    public static int TV_TOP_REPLAY = 14;//数字翻看
    public static int TV_TOP_ONE = 15;//1
    public static int TV_TOP_TWO = 16;//2
    public static int TV_TOP_THREE = 17;//3
    public static int TV_TOP_FOUR = 18;//4
    public static int TV_TOP_FIVE = 19;//5
    public static int TV_TOP_SIX = 20;//6
    public static int TV_TOP_SEVEN = 21;//7
    public static int TV_TOP_EIGHT = 22;//8
    public static int TV_TOP_NINE = 23;//9
    public static int TV_TOP_ZERO = 24;//0
    public static int TV_TOP_PER = 25;//%

    /**
     * IPTV--机顶盒
     */
    public static int IPTV_POWER = 1; //开关
    /**
     * IPTV keys run 1 to 11 with no gaps.
     */
    public static int IPTV_MENU_UP = 2;//菜单 上
    public static int IPTV_MENU_DOWN = 3;//菜单 下
    public static int IPTV_MENU_LEFT = 4;//菜单 左
    public static int IPTV_MENU_RIGHT = 5;//菜单 右
    public static int IPTV_MENU_OK = 6;//确定
    public static int IPTV_MENU = 7;//菜单
    public static int IPTV_HOME_PAGE = 8;//主页
    public static int IPTV_RETURN = 9;//返回
    public static int IPTV_VOL_UP = 10;//音量+
    public static int IPTV_VOL_DOWN = 11;//音量-

    /**
     * IN_OUT--机顶盒
     */
    public static int IN_OUT = 2; //播放/暂停
    /**
     * The IN_OUT group is not in ascending order: 2, then 13 to 16, then PLAY, PAUSE and STOP at
     * 10 to 12.
     */
    public static int BACK = 13;//回退
    public static int FORWARD = 14;//快进
    public static int PREV = 15; //上一首
    public static int NAXT = 16;//下一首
    public static int PLAY = 10;//播放
    public static int PAUSE = 11;//暂停
    public static int STOP = 12;//停止
    // DVD 其他按键 (same ids as GlobalConstant.iirDvdKeyValueLink gives for DVDControlActivity's keys)
    public static int POWER = 1;//电源
    public static int MENU = 3;//菜单
    public static int MUTE = 4;//静音
    public static int MENU_UP = 5;//菜单上
    public static int MENU_DOWN = 6;//菜单下
    public static int MENU_LEFT = 7;//菜单左
    public static int MENU_RIGHT = 8;//菜单右
    public static int MENU_OK = 9;//菜单确定

    /**
     * AUDIO--功放
     */
    public static int AUDIO_POWER = 1; //开关
    /**
     * The AUDIO values 1 to 10 overlap the TV and IPTV values, so they are told apart only by
     * group.
     */
    public static int AUDIO_MENU = 2;//菜单
    public static int AUDIO_MUTE = 3;//静音
    public static int AUDIO_MENU_UP = 4;//菜单上
    public static int AUDIO_MENU_DOWN = 5;//菜单下
    public static int AUDIO_MENU_LEFT = 6;//菜单左
    public static int AUDIO_MENU_RIGHT = 7;//菜单右
    public static int AUDIO_MENU_OK = 8;//菜单确定
    public static int AUDIO_VOL_UP = 9;//音量+
    public static int AUDIO_VOL_DOWN = 10;//音量-

}
