// Stand-in for the framework: a transaction error with its code ("code:text") and message.
package cn.rensaza.common.component.exception;

public class TxnException extends Exception {
    private static final long serialVersionUID = 1L;
    private final String code;

    public TxnException(String code, String message) {
        this(code, message, null);
    }

    public TxnException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
