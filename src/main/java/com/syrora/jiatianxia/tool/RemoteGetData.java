/*
 * Holds one lazily created instance and has no other state or behavior.
 */
package com.syrora.jiatianxia.tool;

public class RemoteGetData {
    private static RemoteGetData instance;
    
    public static RemoteGetData getInstance(){
        if(instance == null){
            instance = new RemoteGetData();
        }
        return instance;
    }
}
