/*
 * Carries one user's login and profile details as plain string fields read and written through
 * get/set pairs; being Serializable, an instance can be written out and restored with all its
 * fields.
 */
package cn.com.zalrilia.lvpai.bean;

import java.io.Serializable;

/**
 * 用户登录信息实体
 */
public class UserInfoResult implements Serializable {
	/**
	 * Java serialization compares this number when reading an instance back, so changing it makes
	 * previously written copies fail to load.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The explicit null is the same as the default for object fields, so these three start out
	 * just like the fields without an initialiser.
	 */
	private String Userid = null;      // 用户ID
	private String Logintime = null;   // 登录时间
	private String Checkcode = null;   // 验证码
	private String nickname;         // 用户昵称
	private String openId;           // 微信/QQ登陆标识
	private String unionType;        // 微信/QQ登陆标识
	private String phone;            // 手机
	private String areaMainId;       // 所属区域编号
	private String sex;              // 性别
	private String birth;            // 生日
	private String married;          // 是否结婚

	public String getUserid() {
		return Userid;
	}
	public void setUserid(String userid) {
		this.Userid = userid;
	}
	public String getLogintime() {
		return Logintime;
	}
	public void setLogintime(String logintime) {
		this.Logintime = logintime;
	}
	public String getCheckcode() {
		return Checkcode;
	}
	public void setCheckcode(String checkcode) {
		this.Checkcode = checkcode;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getOpenId() {
		return openId;
	}
	public void setOpenId(String openId) {
		this.openId = openId;
	}
	public String getUnionType() {
		return unionType;
	}
	public void setUnionType(String unionType) {
		this.unionType = unionType;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAreaMainId() {
		return areaMainId;
	}
	public void setAreaMainId(String areaMainId) {
		this.areaMainId = areaMainId;
	}
}
