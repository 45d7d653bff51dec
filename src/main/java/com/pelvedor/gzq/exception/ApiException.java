package com.pelvedor.gzq.exception;

/**
 * 请求参数不全，请求没有发出
 */
public class ApiException extends Exception {
    private static final long serialVersionUID = -6231970742151658742L;
    private String message = null;

    public ApiException(String msg) {
        this.message = msg;
    }

    public String getErrorMessage() {
        return this.message;
    }
}
