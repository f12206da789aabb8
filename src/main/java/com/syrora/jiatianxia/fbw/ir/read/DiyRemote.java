/*
 * Holds one custom remote's record and turns it into a JSONObject. Fields are filled either all at
 * once by the full constructor or one by one through the setters, and toObject reads them all
 * together.
 */
package com.syrora.jiatianxia.fbw.ir.read;

import org.json.JSONObject;

public class DiyRemote {
    private Long id;//主键id
    private String remoteId;//机顶盒的id
    private String brand;//遥控器品牌
    private String dev_class_type;//遥控器类型
    private String model;//遥控器型号
    private String plug_token;//所配机顶盒的plug_token
    /**
     * With the no-argument constructor this field starts at 1 until setIsScreen or the full
     * constructor replaces it.
     */
    private int isScreen=1;//是否只在添加遥控器的房间的内屏显示，1：只在房间内屏显示，0：所以内屏都显示

    public DiyRemote(){

    }

    public DiyRemote(Long id,String remoteId,String brand,String dev_class_type,String model,String plug_token,int isScreen){
        this.id=id;
        this.remoteId=remoteId;
        this.brand=brand;
        this.dev_class_type=dev_class_type;
        this.model=model;
        this.plug_token=plug_token;
        this.isScreen=isScreen;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getId(){
        return this.id;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getRemoteId(){
        return this.remoteId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDev_class_type() {
        return dev_class_type;
    }

    public void setDev_class_type(String dev_class_type) {
        this.dev_class_type = dev_class_type;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPlug_token() {
        return plug_token;
    }

    public void setPlug_token(String plug_token) {
        this.plug_token = plug_token;
    }

    public int getIsScreen() {
        return isScreen;
    }

    public void setIsScreen(int isScreen) {
        this.isScreen = isScreen;
    }

    /**
     * Every null string field is written as "", so those keys are always present in the result.
     * The boxed id is passed as is, and org.json drops a key whose value is null, so a record with
     * no id has no "id" entry.
     */
    public JSONObject toObject(){
        JSONObject obj=new JSONObject();
        try {
            obj.put("id",this.id);
            obj.put("remoteId",this.remoteId==null?"":remoteId);
            obj.put("brand",this.brand==null?"":brand);
            obj.put("dev_class_type",this.dev_class_type==null?"":dev_class_type);
            obj.put("model",this.model==null?"":model);
            obj.put("plug_token",this.plug_token==null?"":plug_token);
            obj.put("isScreen",this.isScreen);
        }catch (Exception e){

        }
        // If a put throws, the catch swallows it and the object is returned with only the entries
        // added before the failure.
        return obj;
    }
}
