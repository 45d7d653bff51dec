/*
 * ApiService.checkId throws this when an id is null or empty, before any request is sent.
 */
package com.pelvedor.gzq.exception;

/**
 * 请求参数不全，请求没有发出
 */
public class ApiException extends MessageException {
    private static final long serialVersionUID = -6231970742151658742L;

    public ApiException(String msg) {
        super(msg);
    }
}
