package com.syrora.jiatianxia.view.datetime;

/**
 * Supplies the items for a wheel. Valid indices run from 0 to getItemsCount() - 1.
 */
public interface WheelAdapter {

	/**
     * 获取项源的项数。 
    * @return the count of wheel items
    */
    public int getItemsCount();

    /**
     * 返回项的文本。
     * @param index 项目从0到getItemsCount() - 1的索引。
     * @return the wheel item text at the given index
     */
    public String getItem(int index);
    
    /**
     * 项文本的最大长度
     * @return the maximum length of item text
     */
    public int getMaximumLength();
}
