package xhc.smarthome;

/**
 * 定时器设备------------类型
 */
public class XHC_week_SelectFinal {

	/**
	 * 获取1-8编号位是否快捷显示在界面上，true表示在界面显示可以点击 采用局部变量的方式
	 * @param type
	 *            int类型
	 * @param day
	 *            [1-8]
	 * @return boolean false:不快捷显示，true:快捷显示,当type=0(常用)时，全部不快捷选择，
	 */
	public static boolean getWeekCheck(int type, int day) {
		// Same rules as XHC_Scene_DeviceScene: type 0 has no bits set, and day must be at least 1.
		if (type == 0 || day <= 0)
			return false;
		return ((type >> (day - 1)) & 1) == 1;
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
		// -1 marks rejected input. Example: type 1, day 7 gives 65.
		return (type | (1 << (day - 1)));// 所需1的位置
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
		// Example: type 65, day 1 gives 64.
		return (type & (~(1 << (day - 1))));// 所需0的位置
	}
}
