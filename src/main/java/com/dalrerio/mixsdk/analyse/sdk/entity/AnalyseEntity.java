/*
 * Mutable bean carrying the values of one analytics report: the app and channel ids, the SDK
 * version, the account and the channel account, a success flag with its cause, an event code, the
 * server and role, and an order with its product and amount. Every field has a plain getter and
 * setter with no validation. Int fields start at 0 and String fields at null until they are set,
 * so a report that skips a setter sends those defaults.
 */
package com.dalrerio.mixsdk.analyse.sdk.entity;

/**
 * What the reports carry: the game and channel, the account, the role, the event and the payment.
 * One entity is shared by the reports, each setting its own fields.
 */
public class AnalyseEntity {

	/**
	 * appid and the channel ids are ints, while userID, serverID and roleID are Strings, so
	 * numeric ids from other classes must be converted before they are set.
	 */
	private int appid;
	private int channelID;
	private int subChannelID;
	private String extChannel;
	private String sdkVersion;
	private String userID;
	private String userName;
	private String token;
	private String channelUserID;
	private String channelUserName;
	/**
	 * isOld and isSuc are int flags rather than booleans; nothing in this class limits them to 0
	 * or 1.
	 */
	private int isOld;
	private int isSuc;
	/**
	 * cause is free text; nothing here ties it to the value of isSuc.
	 */
	private String cause;
	/**
	 * event is an int code; ActiveEntity stores its event as a String instead.
	 */
	private int event;
	private String serverID;
	private String serverName;
	private String roleID;
	private String roleName;
	/**
	 * roleLevel is a String, so a level is kept exactly as given, with no numeric check.
	 */
	private String roleLevel;
	private String orderID;
	private String productID;
	private String productName;
	/**
	 * money is an int, so a fractional amount such as PayParams' double price cannot be held
	 * exactly; any rounding or unit change has to happen before setMoney.
	 */
	private int money;

	public int getAppid() {
		return appid;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public int getChannelID() {
		return channelID;
	}

	public void setChannelID(int channelID) {
		this.channelID = channelID;
	}

	public int getSubChannelID() {
		return subChannelID;
	}

	public void setSubChannelID(int subChannelID) {
		this.subChannelID = subChannelID;
	}

	public String getExtChannel() {
		return extChannel;
	}

	public void setExtChannel(String extChannel) {
		this.extChannel = extChannel;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getChannelUserID() {
		return channelUserID;
	}

	public void setChannelUserID(String channelUserID) {
		this.channelUserID = channelUserID;
	}

	public String getChannelUserName() {
		return channelUserName;
	}

	public void setChannelUserName(String channelUserName) {
		this.channelUserName = channelUserName;
	}

	public int getIsOld() {
		return isOld;
	}

	public void setIsOld(int isOld) {
		this.isOld = isOld;
	}

	public int getIsSuc() {
		return isSuc;
	}

	public void setIsSuc(int isSuc) {
		this.isSuc = isSuc;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public int getEvent() {
		return event;
	}

	public void setEvent(int event) {
		this.event = event;
	}

	public String getServerID() {
		return serverID;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleID() {
		return roleID;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}
}
