/*
 * Holds two user names, the login user and a target user, set and read through plain accessors
 * with no checks.
 */
package xhc.smarthome.opensdk.entity;

/**
 * 登录的帐号
 *
 */
public class Account {
    private String from_username;  //login user name
    private String to_username;

    public void setFromUserName(String from_username){this.from_username = from_username;}

    public void setToUserName(String to_username){this.to_username = to_username;}

    public String getFromUserName(){return from_username;}

    public String getToUserName(){return to_username;}
}
