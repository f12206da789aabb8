/*
 * Holds one air-monitor reading and turns its coded levels into display text. getTempr and
 * getHumity return the stored value, or "--" when StringUtil.isEmpty reports it empty. The pm25,
 * co2, airstate and methanal getters map the codes "0", "1" and "2" to the localized nice, good
 * and poor strings from the application context. Those four getters therefore need
 * XHCApplication's context to be available when they are called.
 */
package com.syrora.jiatianxia.entity;

import com.syrora.jiatianxia.R;
import com.syrora.jiatianxia.config.XHCApplication;
import com.syrora.jiatianxia.utils.StringUtil;

import java.io.Serializable;

public class AirCutEntity implements Serializable{

	/**
	 * Fixed serialization version. If it changes, instances serialized before the change can no
	 * longer be read back.
	 */
	private static final long serialVersionUID = 1L;
	private int riu_id;
	private String tempr;
	private String methanal;
	private String dev_addr;
	private String airstate;
	private int interval_time;
	private String dev_net_addr;
	private String humity;
	private String co2;
	private String pm25;
	/**
	 * Starts non-null, so getBrand_logo returns this default until setBrand_logo replaces it.
	 */
	private String brand_logo = "airnut";
	public int getRiu_id() {
		return riu_id;
	}
	public void setRiu_id(int riu_id) {
		this.riu_id = riu_id;
	}
	public String getBrand_logo() {
		return brand_logo;
	}
	public void setBrand_logo(String brand_logo) {
		this.brand_logo = brand_logo;
	}
	public String getDev_addr() {
		return dev_addr;
	}
	public void setDev_addr(String dev_addr) {
		this.dev_addr = dev_addr;
	}
	public String getDev_net_addr() {
		return dev_net_addr;
	}
	public void setDev_net_addr(String dev_net_addr) {
		this.dev_net_addr = dev_net_addr;
	}
	public String getPm25() {
		// Starts as "--", so any code other than "0", "1" or "2" (for example "5") falls through
		// and is returned as "--". An explicit "--" also skips the lookups.
		String str="--";
		if(StringUtil.isEmpty(pm25)){
			return "--";
		}
		else{
			 if(!pm25.equals("--")){
			if(pm25.equals("0")){
				// The label is looked up on every call; nothing is cached in the field, which
				// keeps its raw code.
				str=XHCApplication.getContext().getString(R.string.str_nice);
			}else if(pm25.equals("1")){
				str=XHCApplication.getContext().getString(R.string.str_good);
			}else if(pm25.equals("2")){
				str=XHCApplication.getContext().getString(R.string.str_poor);
			}
			 }
			return str;
		}  
	}
	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}
	public int getInterval_time() {
		return interval_time;
	}
	public void setInterval_time(int interval_time) {
		this.interval_time = interval_time;
	}
	public String getTempr() {
		if(StringUtil.isEmpty(tempr)){
			// Writes "--" back into the field, so this getter changes the entity and later reads
			// see "--" instead of an empty value.
			tempr="--";
		}
		return tempr;
	}
	public void setTempr(String tempr) {
		this.tempr = tempr;
	}
	public String getCo2() {
		// Same mapping as getPm25: "1" becomes the good label, and an unmapped code returns "--".
		String str="--";
		if(StringUtil.isEmpty(co2)){
			return "--";
		}
		else{
			if(!co2.equals("--")){
			if(co2.equals("0")){
				str=XHCApplication.getContext().getString(R.string.str_nice);
			}else if(co2.equals("1")){
				str=XHCApplication.getContext().getString(R.string.str_good);
			}else if(co2.equals("2")){
				str=XHCApplication.getContext().getString(R.string.str_poor);
			}
			}
			return str;
		} 
	}
	public void setCo2(String co2) {
		this.co2 = co2;
	}
	public String getHumity() {
		if(StringUtil.isEmpty(humity)){
			// Like getTempr, this overwrites an empty humity with "--" in the entity itself.
			humity="--";
		}
		return humity;
	}
	public void setHumity(String humity) {
		this.humity = humity;
	}
	public String getAirstate() {
		// Same three-way code lookup as getPm25, applied to airstate.
		String str="--";
		if(StringUtil.isEmpty(airstate)){
			return "--";
		}
		else{
			if(!airstate.equals("--")){
			if(airstate.equals("0")){
				str=XHCApplication.getContext().getString(R.string.str_nice);
			}else if(airstate.equals("1")){
				str=XHCApplication.getContext().getString(R.string.str_good);
			}else if(airstate.equals("2")){
				str=XHCApplication.getContext().getString(R.string.str_poor);
			}
			}
			return str;
		} 
	}
	public void setAirstate(String airstate) {
		this.airstate = airstate;
	}
	public String getMethanal() {
		// Same lookup again, for methanal. Adding a fourth level would mean changing all four of
		// these getters alike.
		String str="--";
		if(StringUtil.isEmpty(methanal)){
			return "--";
		}
		else{
			if(!methanal.equals("--")){
			if(methanal.equals("0")){
				str=XHCApplication.getContext().getString(R.string.str_nice);
			}else if(methanal.equals("1")){
				str=XHCApplication.getContext().getString(R.string.str_good);
			}else if(methanal.equals("2")){
				str=XHCApplication.getContext().getString(R.string.str_poor);
			}
			}
			return str;
		} 
	}
	public void setMethanal(String methanal) {
		this.methanal = methanal;
	}
	

}
