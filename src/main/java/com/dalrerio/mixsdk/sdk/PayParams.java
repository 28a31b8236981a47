/*
 * Mutable holder for one payment request's order, product, server and role details, with a plain
 * getter and setter for each field and no validation.
 */
package com.dalrerio.mixsdk.sdk;

/**
 * 支付参数
 */
public class PayParams {
    private String orderID;
    /**
     * price is a double while AnalyseEntity's money is an int, so a value such as 0.99 must be
     * converted before it is reported.
     */
    private double price;
    /**
     * Most id fields use Id casing, but orderID keeps ID, and the getters follow the same casing.
     */
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * serverId is a String here but an int in UserExtraData.
     */
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * roleLevel is text, so levels are kept exactly as the game passes them.
     */
    private String roleLevel;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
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
}
