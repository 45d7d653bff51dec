/*
 * Order-detail wrapper on BaseEntity whose single data field holds a static nested DataEntity.
 * DataEntity carries the same order fields as a list row and adds shipping data (emsCompany,
 * emsNo), an AddressEntity, an int addressModify and a remark. Callers reach any order value
 * through getData() first, and it returns null until setData has run.
 */
package com.pelvedor.gzq.entity;

/**
 * 订单详情 info
 */

public class OrderInfo extends BaseEntity {

    /**
     * Stays null until setData runs, so getData callers must handle the empty case.
     */
    private DataEntity data;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public DataEntity getData() {
        return data;
    }

    /**
     * Static nested, so it can be created without an enclosing OrderInfo instance.
     */
    public static class DataEntity {

        private String productId;
        private String name;
        /**
         * totalPrice, price and originalPrice are independent strings, and nothing here checks
         * that they agree with count.
         */
        private String totalPrice;
        private String price;
        private String modify;
        private String car;
        private String originalPrice;
        private String count;
        private String pic;
        private String orderNo;
        /**
         * statusCode and statusName are set through separate setters and are never checked against
         * each other.
         */
        private String statusCode;
        private String statusName;
        /**
         * emsCompany and emsNo are plain strings that stay null until set.
         */
        private String emsCompany;
        private String emsNo;
        /**
         * setAddress stores the given AddressEntity reference as is, and getAddress returns that
         * same object.
         */
        private AddressEntity address;
        /**
         * addressModify is an int, so it reads 0 until setAddressModify runs.
         */
        private int addressModify;
        private String remark;

        public String getRemark() {
            return remark;
        }

        /**
         * setRemark keeps the given string as is, null or empty included.
         */
        public void setRemark(String remark) {
            this.remark = remark;
        }

        public int getAddressModify() {
            return addressModify;
        }

        public void setAddressModify(int addressModify) {
            this.addressModify = addressModify;
        }

        public void setName(String name) {
            this.name = name;
        }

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

        public void setEmsCompany(String emsCompany) {
            this.emsCompany = emsCompany;
        }

        public void setEmsNo(String emsNo) {
            this.emsNo = emsNo;
        }

        public void setAddress(AddressEntity address) {
            this.address = address;
        }

        /**
         * Getters return the stored strings directly, or null for any field that was never set.
         */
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

        public String getEmsCompany() {
            return emsCompany;
        }

        public String getEmsNo() {
            return emsNo;
        }

        public AddressEntity getAddress() {
            return address;
        }

    }
}
