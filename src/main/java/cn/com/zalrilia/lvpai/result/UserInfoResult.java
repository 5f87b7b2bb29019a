/*
 * Holds the fields of a login result, namely user id, login time, check code and nickname, through
 * plain getters and setters. It is Serializable so instances can go through Java serialization.
 */
package cn.com.zalrilia.lvpai.result;

import java.io.Serializable;

/**
 * 登录返回结果
 * 
 * 
 */
public class UserInfoResult implements Serializable {

	/**
	 * A fixed id keeps serialized copies readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * These start as null, so any field a response never sets reads as null.
	 */
	private String Userid = null;

	private String Logintime = null;
	private String Checkcode = null;
	private String nickname;// 昵称

	public String getUserid() {
		return Userid;
	}

	public void setUserid(String userid) {
		Userid = userid;
	}

	public String getLogintime() {
		return Logintime;
	}

	public void setLogintime(String logintime) {
		Logintime = logintime;
	}

	public String getCheckcode() {
		return Checkcode;
	}

	public void setCheckcode(String checkcode) {
		Checkcode = checkcode;
	}

	public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

}
