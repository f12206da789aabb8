package xhc.smarthome;

/**
 * 角色常量类
 */
public class XHC_RoleFinalManager {
    /**
     * 主机
     */
    public static final String HCOMM = "hcomm";

    /**
     * 手机（控制方）
     */
    public static final String PHONE = "phone";

    /**
     * 其他
     */
    public static final String OTHER = "other";


    /**
     * 智能家居（中心管理方）
     */
    public static final String SMARTHOME = "smarthome";

    /**
     * pad（控制方）
     */
    public static final String PAD = "pad";

    /**
     * 应用商店（中心管理方）
     */
    public static final String BUSINESS = "business";

    /**
     * 远程遥控器
     */
    public static final String REMOTE = "remote";
}
