/*
 * Maps each api name to an int id, the String hashCode plus 10000 with int wraparound, in a static
 * SparseArray; getApi turns an id back into its name. store is declared first because the id
 * constants call generateApiId during static initialization.
 */
package com.syrora.jiatianxia.utils;

import android.util.SparseArray;

/**
 * 定义网络请求api接口的注册中心(相当于网络请求map的key），ApiExcutor为请求的执行入口
 */
public class Api {

    private static final SparseArray<String> store = new SparseArray<>();

    /**
     * 查询列表
     */
    public static final int QUERY = generateApiId("query");

    /**
     * 添加
     */
    public static final int ADD = generateApiId("add");

    /**
     * 修改
     */
    public static final int MODIFY = generateApiId("modify");

    /**
     * 删除
     */
    public static final int DELETE = generateApiId("delete");

    private static int generateApiId(String api) {
        int id = api.hashCode() + 10000;
        store.put(id, api);
        return id;
    }

    public static String getApi(int id) {
        return store.get(id);
    }
}
