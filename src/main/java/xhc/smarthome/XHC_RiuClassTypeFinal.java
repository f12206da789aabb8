package xhc.smarthome;

/**
 * RIU小类
 */
public class XHC_RiuClassTypeFinal {

    /**
     * RF
     */
    public static final String RF = "rf";

    /**
     * zigbee
     */
    public static final String ZIGBEE = "zigbee";

    /**
     * BACKAUDIO背景音乐
     */
    public static final String BACKAUDIO = "backaudio_music";

    /**
     * BSPH背景音乐
     */
    public static final String BSPH_MUSIC = "bsph_music";

    /**
     * 智能门锁
     */
    public static final String SMART_LOCK = "lock";
     /**
     * LOCK_ME
     */
    public static final String LOCK_ME = "lock_me";

    /**
     * a9_zigbee
     */
    public static final String A9_ZIGBEE = "a9_zigbee";

    /**
     * 安防有线防区
     */
    public static final String SAFE_WIRED = "safe_wired";

    /**
     * 安防无线防区
     */
    public static final String SAFE_WIRELESS = "safe_wireless";

    /**
     * 安防本地防区
     */
    public static final String SAFE_BUILTIN = "safe_builtin";
}
