/*
 * Checked exception whose getErrorMessage always returns a fixed message asking the user to check
 * the network.
 */
package com.pelvedor.gzq.exception;

/**
 * 无连接异常
 * 
 */
public class NoConnectionException extends Exception {
    private static final long serialVersionUID = 5960351707182935183L;
    private String message = "无法连接到服务器，请检查网络！";

    public String getErrorMessage() {
        return this.message;
    }
}
