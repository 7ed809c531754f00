/*
 * Signed-in user as Utility.saveAccount stores it and Utility.getAccount reads it back, through
 * fastjson's binding of these public fields.
 */
package com.bratanor.liewei.modle;

public class Account {
    public String user_id;
    public String nick_name;
    public String mobile;
    public String head_pic;
    public String version;

    public String getUser_id() {
        return user_id;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
