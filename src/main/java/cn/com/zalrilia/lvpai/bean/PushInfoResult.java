/*
 * Serializable pair of string ids, BuserID and Channelid; the fixed serialVersionUID keeps
 * serialized copies readable as long as the fields stay compatible.
 */
package cn.com.zalrilia.lvpai.bean;

import java.io.Serializable;

public class PushInfoResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private String BuserID;
    private String Channelid;

    public String getBuserID() {
        return BuserID;
    }
    public void setBuserID(String buserID) {
        BuserID = buserID;
    }
    public String getChannelid() {
        return Channelid;
    }
    public void setChannelid(String channelid) {
        Channelid = channelid;
    }
}
