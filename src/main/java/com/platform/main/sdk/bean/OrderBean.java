/*
 * A mutable record of one DJOrder row: the row id and count as ints, and order id, pay type,
 * product id and price as text. It holds no logic, and price stays a String, so no arithmetic or
 * rounding happens here; unset text fields are null.
 */
package com.platform.main.sdk.bean;

/**
 * 订单记录
 */
public class OrderBean {
    private int id;
    private int count;
    private String orderId;
    private String payType;
    private String productId;
    private String productPrice;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }
}
