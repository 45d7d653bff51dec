/*
 * Order row with every value, including prices, count and status, held as a private string behind
 * setters and getters. Setters store the argument as given, so nothing is parsed or validated
 * here, and any field that was never set reads as null.
 */
package com.pelvedor.gzq.entity;

public class OrderEntity {
    private String orderId;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    private String name;
    private String price;
    /**
     * totalPrice is stored apart from price and count, and nothing here recomputes it, so a caller
     * who changes count must also set totalPrice.
     */
    private String totalPrice;
    private String modify;//改装配件
    private String car;
    private String originalPrice;
    /**
     * count is a string, so arithmetic on it needs parsing first.
     */
    private String count;
    private String productId;
    private String pic;
    private String orderNo;
    /**
     * statusCode and statusName are set separately, so callers must keep the two in step.
     */
    private String statusCode;
    private String statusName;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Price strings are stored as given; callers converting them to numbers must handle null or
     * non-numeric text.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setModify(String modify) {
        this.modify = modify;
    }

    public void setCar(String car) {
        this.car = car;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getModify() {
        return modify;
    }

    public String getCar() {
        return car;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getCount() {
        return count;
    }

    public String getProductId() {
        return productId;
    }

    public String getPic() {
        return pic;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public String getStatusName() {
        return statusName;
    }
}
