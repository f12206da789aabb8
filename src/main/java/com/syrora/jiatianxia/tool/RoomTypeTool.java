package com.syrora.jiatianxia.tool;

/**
 * <h1>判断房间类型</h1>
 * <p>Description:判断房间类型</p>
 * 
 */
@SuppressWarnings("unused")
public class RoomTypeTool {
	/**
	 * 客厅
	 */
	private static final int LIVING_ROOM = 1;
	/**
	 * 餐厅
	 */
	private static final int RESTAURANT = 2;
	/**
	 * 卧室
	 */
	private static final int BEDROOM = 3;
	/**
	 * 书屋
	 */
	private static final int STUDY = 4;

	/**
	 * 厨房
	 */
	private static final int KITCHEN = 5;
	/**
	 * 卫生间
	 */
	private static final int RESTROOM = 6;
	/**
	 * 阳台
	 */
	private static final int BALCONY = 7;
	/**
	 * 花园
	 */
	private static final int GARDEN = 8;
	/**
	 * 桑拿室
	 */
	private static final int SAUNA_ROOM = 9;
	/**
	 * 健身房
	 */
	private static final int GYM = 10;
	/**
	 * 泳池
	 */
	private static final int SWIMMING_POOL = 11;
	/**
	 * 车库
	 */
	private static final int GARAGE = 12;
	/**
	 * 吧台
	 */
	private static final int BAR_COUNTER = 13;
	/**
	 * 娱乐室
	 */
	private static final int ENTERTAINMENT_ROOM = 14;

}
