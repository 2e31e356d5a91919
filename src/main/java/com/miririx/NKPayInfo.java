/*
 * Plain holder for one payment. The game fills in the product and amount, and the order fields are
 * set once the pay server has made the order. Every field is null or 0 until set, and nothing is
 * validated here.
 */
package com.miririx;

/**
 * What the game pays for, and the order the pay server made for it.
 */
public class NKPayInfo {
    // In hundredths of the money unit.
    private int amount;
    /**
     * exchangeRatio and moneyName are stored as set; this class does no conversion between amount
     * and game money.
     */
    private int exchangeRatio;
    private String moneyName;
    private String extra;
    private String productId;
    private String productName;
    /**
     * Note the capital "ID" in getOrderID and setOrderID. prepayid, time and sign are plain
     * strings with setters only.
     */
    private String orderID;
    private String prepayid;
    private String time;
    private String sign;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setExchangeRatio(int exchangeRatio) {
        this.exchangeRatio = exchangeRatio;
    }

    public void setMoneyName(String moneyName) {
        this.moneyName = moneyName;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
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

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
