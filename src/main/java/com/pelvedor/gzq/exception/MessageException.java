/*
 * Checked exception carrying a user-facing message in its own field, read and replaced through
 * getErrorMessage and setErrorMessage.
 */
package com.pelvedor.gzq.exception;

public class MessageException extends Exception {

    private static final long serialVersionUID = -496296277635057011L;
    private String message = null;

    /**
     * The text is not passed to Exception, so getMessage() returns null; callers read it through
     * getErrorMessage.
     */
    public MessageException(String msg) {
        this.message = msg;
    }

    public String getErrorMessage() {
        return this.message;
    }

    public void setErrorMessage(String message) {
        this.message = message;
    }
}
