package xhc.smarthome;

/**
 * 场景控制管理_设备场景_类型权限管理
 */
public class XHC_Scene_DeviceScene {

    /**
     * 获取1-8编号位是否快捷显示在界面上，true表示在界面显示可以点击 采用局部变量的方式
     * @param type
     *            int类型
     * @param day
     *            [1-8]
     * @return boolean false:不快捷显示，true:快捷显示,当type=0(常用)时，全部不快捷选择，
     */
    public static boolean getWeekCheck(int type, int day) {
        // day <= 0 is rejected because a negative shift count wraps, so day 0 would read bit 31.
        if (type == 0 || day <= 0)
            return false;
        // >> binds tighter than &. For example, type 5 (101) gives true for day 3 and false for
        // day 2.
        return (type >> (day - 1) & 1) == 1;
    }

    /**
     * 获取1-8编号位是否快捷显示在界面上，true表示在界面显示可以点击
     *
     * @param type
     *            int类型
     * @param day
     *            [1-8]
     * @return int 不变：当前type ；改变：返回改变后的type
     */
    public static int oncheck1(int type, int day) {
        if (type < 0 || day <= 0)
            return -1;
        // -1 marks rejected input. Example: type 5, day 2 gives 7. Days above 32 wrap, so day 33
        // acts as day 1.
        return type | (1 << (day - 1));// 所需1的位置
    }

    /**
     * 获取1-8编号位是否快捷显示在界面上，true表示在界面显示可以点击
     *
     * @param type
     *            int类型 [>=0]
     * @param day
     *            [1-8]
     * @return int >=0 不变：当前type ；改变：返回改变后的type
     */
    public static int onuncheck0(int type, int day) {
        if (type < 0 || day <= 0)
            return -1;
        // Example: type 7, day 1 gives 6.
        return type & ~(1 << (day - 1));// 所需0的位置
    }
}
