package xhc.smarthome;

/**
 * 联动控制_联动类型
 */
public class XHC_LinkageControlTypeFinalManger {

	/** 环境控制 */
	public static final String ENVIRONMENT_CONTROL = "environment_control";
	/** 联动控制_定时控制 */
	public static final String TIMER_CONTROL = "timer_control";
	/** 联动控制_撤防布防时触发 */
	public static final String SECURITY_CONTROL = "security_control";
	/** 状态控制 */
	public static final String STATE_CONTROL = "state_control";
	/** 组合控制 */
	public static final String COMB = "comb";
}
