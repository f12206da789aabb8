/*
 * Returns a fixed list of ints for a device type code: only types 2, 3, 4, 7 and 9 have one, and
 * any other code gives null, so callers must check for null.
 */
package com.syrora.jiatianxia.utils;

public class DevIirCopyToLearnUtil {
    /**
     * 获取该设备类型的学习命令列表
     * @param type          设备类型，如果是非指定那么 直接返回null
     * @return  返回该设备类型的学习命令列表
     */

    public static int[] getLearn( int type){
        int[] learnList ;
        // Each call builds a new array, so a caller may change it without affecting later calls;
        // the lists differ in length and some contain -1 entries.
        switch (type) {
            case 2:
                learnList = new int[]{0,15,14,31,77,78,79,80,1,2,3,4,21,22,23,16,24,25,26,20,27,28,29,30,12,17};
                break;
            case 7:
                learnList = new int[]{0,15,17,-1,77,78,79,80,3,4,12,16};
                break;
            case 4:
                learnList =new int[] {0,13,12,9,14,15,10,11,77,78,79,80,5,8,7,6};
                break;
            case 9:
                learnList = new int[]{0,14,12,15,77,78,79,80,3,4};
                break;
            case 3:
                learnList = new int[]{19,12,14,15,77,78,79,80,1,2,3,4,81,16,-1,-1,21,22,23,30,24,25,26,20,27,28,29,-1};
                break;
            default:
                learnList = null;
                break;
        }
        return learnList;
    }
}
