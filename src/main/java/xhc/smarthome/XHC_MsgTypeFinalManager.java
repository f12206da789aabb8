package xhc.smarthome;

/****
 * 描述: 消息类型常量管理
 */
public class XHC_MsgTypeFinalManager {

    /*******************************************    协商部分  start*************************************************************************************/

    /**
     * 控制端登录  S(init_bussiness) ------>> SE（login_server）
     */
    public static final String LOGIN_SERVER = "login_server";

    /**
     * 控制端获取数据  C（login_server）------>> CX(init_bussiness)
     */
    public static final String INIT_BUSSINESS = "init_bussiness";

    /**
     * 搜索  P(search)------>> CX(connect)
     */
    public static final String SEARCH = "search";

    /**
     * 连接  P(connect)------>> C(connect)
     */
    public static final String CONNECT = "connect";

    /**
     * 断开连接 P(disconnect)------>> C(disconnect)
     */
    public static final String DISCONNECT = "disconnect";

    /**
     * 房间类型信息    C(room_class_info)------>> S(room_class_info)
     */
    public static final String ROOM_CLASS_INFO = "room_class_info";

    /**
     * 设备采样数据信息 C(sensor_data_info_up) ------>> S(sensor_data_info_up)
     */
    public static final String SENSOR_DATA_INFO_UP = "sensor_data_info_up";

    /**
     * 启动业务 C(business_start) ------>> S(business_start)
     */
    public static final String BUSINESS_START = "business_start";

    /*******************************************    协商部分  end***************************************************************************************/
    /***********************************************  用户/账号//GroupID管理 start*************************************************************************/

    /**
     * Zigbee网络重配置命令  ==>> SE
     */
    public static final String ZIGBEE_NETWORK_CONFIG = "zigbee_network_config";

    /**
     * 查询Zigbee网络的随机PanID和ChannelId  ==>> SE
     */
    public static final String ZIGBEE_PANID_INFO = "zigbee_panid_info";

    /**
     * 控制器信息管理
     */
    public static final String CONTROLLER_INFO_MANAGER = "controller_info_manager";

    /**
     * 手机管理
     */
    public static final String PHONE_MANAGER = "phone_manager";

    /**
     * 系统密码管理
     */
    public static final String SYSTEM_PASSWORD_MANAGER = "system_password_manager";

    /**
     * 主机管理
     */
    public static final String HOST_MANAGER = "host_manager";

    /**
     * 管理RIU设备(自身上的接口/模块信息)
     */
    public static final String RIU_MANAGER = "riu_manager";


    /**
     * 管理新设备
     */
    public static final String NEW_DEVICE_MANAGER = "new_device_manager";

    /**
     * 系统更新
     */
    public static final String SYSTEM_UPDATE = "system_update";

    /**
     * 恢复出厂设置默认密码
     */
    public static final String RESTORE_DEFAULT_PASSWORD = "restore_default_password";

    /**
     * 恢复出厂设置默认数据
     */
    public static final String RESTORE_DEFAULT_DATA = "restore_default_data";

    /**
     * 以太网配置连接
     */
    public static final String ETHERNET_CONFIG_CONNECT = "ethernet_config_connect";

    /**
     * WiFi配置连接
     */
    public static final String WIFI_CONFIG_CONNECT = "wifi_config_connect";


    /**
     * 获取硬件信息与软件版本
     */
    public static final String HARDWARE_AND_SOFTWARE_VERSION = "hardware_and_software_version";

    /**
     * 联动设备管理
     */
    public static final String LINKAGE_DEVICE_MANAGER = "linkage_device_manager";

    /**
     * 快捷控制（本地、远程通用）
     */
    public static final String QUICK_CONTROL_MANAGER = "quick_control_manager";

    /**
     * 场景控制管理
     */
    public static final String SCENE_CONTROL_MANAGER = "scene_control_manager";
    /**
     * 定时控制管理
     */
    public static final String TIMER_CONTROL_MANAGER = "timer_control_manager";
    /**
     * 联动控制_安防撤布防
     */
    public static final String SECURITY_CONTROL_MANAGER = "security_control_manager";
    /**
     * 联动控制_环境控制
     */
    public static final String ENVIRONMENT_CONTROL_MANAGER = "environment_control_manager";
    /**
     * 联动控制_状态控制
     */
    public static final String STATE_CONTROL_MANAGER = "state_control_manager";
    /**
     * 联动控制_双控管理
     */
    public static final String DOUBLE_CONTROL_MANAGER = "double_control_manager";
    /**
     * 联动控制_组合控制
     */
    public static final String COMBINATION_CONTROL_MANAGER = "combination_control_manager";
    /**
     * 联动控制_空调品牌
     */
    public static final String AIR_BRAND_MANAGER = "air_brand_manager";
    /**
     * 联动控制_单键配置
     */
    public static final String SINGLE_CONTROL_MANAGER = "single_control_manage";

    /**
     * 快捷控制
     */
    public static final String SHORTCUT_CONTROL_MANAGER = "shortcut_control_manager";




    /**
     * 防区管理
     */
    public static final String SECTOR_MANAGER = "sector_manager";
    /**
     * 短信报警
     */
    public static final String SMS_ALARM_MANAGER = "sms_alarm_manager";
    /**
     * RIU状态信息
     */
    public static final String RIU_STATE_INFO = "riu_state_info";
    /**
     * 设备状态信息
     */
    public static final String DEVICE_STATE_INFO = "device_state_info";

    /**
     * 设防、撤防
     */
    public static final String SECURITY_MANAGER = "security_manager";

    /**
     * 防区信息管理  C(alarm_logs_info) ------>> S(alarm_logs_info)
     */
    public static final String ALARM_LOGS_INFO = "alarm_logs_info";

    /**
     * 报警图片信息
     */
    public static final String ALARM_PICS_INFO = "alarm_pics_info";

    /**
     * 报警语音信息
     */
    public static final String ALARM_VOICE_INFO = "alarm_voice_info";

    /**
     * 推送报警亊件
     */
    public static final String SENSOR_ALARM = "sensor_alarm";

    /**
     * 设备配置状态
     */
    public static final String DEVICE_HAVE_FUNCTION = "device_have_function";

    /**
     * RIU接口小类信息
     */
    public static final String RIU_CLASS_INFO = "riu_class_info";

    /**
     * 设备类型信息
     */
    public static final String DEVICE_CLASS_INFO = "device_class_info";

    /**
     * 设防操作
     */
    public static final String SECURITY_MODE_CHANGE = "security_mode_change";


    /**
     * 电器日志
     */
    public static final String ELECTRICAL_LOGS = "electrical_logs";

    /**
     * sos报警	底层 ---> 逻辑
     */
    public static final String SOS_ALARM = "sos_alarm";

    /**
     * sos日志管理
     */
    public static final String SOS_ALARM_LOGS = "sos_alarm_logs";

    /**
     * sos管理
     */
    public static final String SOS_MANAGER = "sos_manager";


    /**
     * 远程在线状态
     */
    public static final String REMOTE_ONLINE_STATE = "remote_online_state";


    /**
     * 房间管理
     */
    public static final String ROOM_MANAGER = "room_manager";
    /**
     * 场景信息
     */
    public static final String SCENE_INFO = "scene_info";

    /**
     * 品牌管理
     */
    public static final String BRAND_MANAGER = "brand_manager";
    /**
     * 设备管理
     */
    public static final String DEVICE_MANAGER = "device_manager";

    /**
     * 设备RF场景设置
     */
    public static final String DEVICE_RF_SCENE_SETTING = "device_rf_scene_setting";
    /**
     * 设备场景设置
     */
    public static final String DEVICE_SCENE_SETTING = "device_scene_setting";

    /**
     * 设备控制
     */
    public static final String DEVICE_CONTROL = "device_control";

    /**
     * 检测门锁用户名与权限
     */
    public static final String CHECK_USERNAME_PERMISSIONS = "check_username_permissions";

    /**
     * 联动门锁
     */
    public static final String LOCK_LINAGE = "lock_linkage";

    /**
     * 开锁记录管理
     */
    public static final String UNLOCK_RECORD = "unlock_record";

    /**
     * 门锁管理
     */
    public static final String LOCK_MANAGER = "lock_manager";
    /**
     * sensor感应设备管理
     */
    public static final String SENSOR_MANAGER = "sensor_manager";

    /**
     * sensor新通道接收内容
     */
    public static final String SENSOR_NEW_DEVICE_MANAGER = "sensor_new_device_manager";

    /**
     * 面板按键绑定
     */
    public static final String PANEL_DEVICE_KEY_BIND = "panel_device_key_bind";

    /**
     * 梯控信息
     */
    public static final String LIFT_INFO = "lift_info";

    /***********************************************  用户/账号/GroupID管理 end*************************************************************************/



    /****************************************************************
     *************************___IR___************************
     **************************************************************/
    /**
     * 红外配置管理
     */
    public static final String IR_MANAGER = "ir_manager";

    /**
     * 红外配置
     */
    public static final String IR_CONFIG_MANAGER = "ir_config_manager";

    /**
     * 读取红外码
     */
    public static final String READ_IR = "read_ir";


    /****************************************************************
     *************************___Host___************************
     **************************************************************/
    /**
     * host工作模式选择
     */
    public static final String HOST_WORK_MODE_MANAGER = "host_work_mode_manager";

    /**
     * host工作模式配置
     */
    public static final String HOST_WORK_MODE_CONFIG = "host_work_mode_config";


    /**
     * 心跳
     */
    public static final String HEARTBEAT = "heartbeat";

    /**
     * 远程遥控器控制,c -> s
     */
    public static final String TELECONTROLLER_CONTROL = "telecontroller_control";


    /**
     * 遥控器添加好友
     */
    public static final String ADD_FRIEND = "add_friend";

    /**
     * 品牌信息
     */
    public static final String BRAND_INFO = "brand_info";
}
