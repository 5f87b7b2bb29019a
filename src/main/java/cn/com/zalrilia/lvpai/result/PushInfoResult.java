package cn.com.zalrilia.lvpai.result;

import java.io.Serializable;

/**
 * 推送信息
 * 
 * @className:PushInfoResult
 * 
 */
public class PushInfoResult implements Serializable {

	/**
	 * Fixed at 1 so serialized instances stay readable across compatible field changes; change it
	 * only to reject older serialized data.
	 */
	private static final long serialVersionUID = 1L;

	private String BuserID;

	private String Channelid;

	/**
	 * @return the buserID
	 */
	public String getBuserID() {
		return BuserID;
	}

	/**
	 * @param buserID
	 *            the buserID to set
	 */
	public void setBuserID(String buserID) {
		BuserID = buserID;
	}

	/**
	 * @return the channelid
	 */
	public String getChannelid() {
		return Channelid;
	}

	/**
	 * @param channelid
	 *            the channelid to set
	 */
	public void setChannelid(String channelid) {
		Channelid = channelid;
	}

}
