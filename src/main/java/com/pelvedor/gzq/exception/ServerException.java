/*
 * ResponseParser.checkResult throws this when a response's state is not "1". It carries that
 * response's message text.
 */
package com.pelvedor.gzq.exception;

/**
 * 服务器返回的失败结果（state 不为 1），带服务器给的提示
 */
public class ServerException extends MessageException {
    private static final long serialVersionUID = 3120578645377015829L;

    public ServerException(String msg) {
        super(msg);
    }
}
