// Stand-in for the framework: a transaction error.
package cn.rensaza.common.component.exception;

public class TxnErrorException extends TxnException {
    private static final long serialVersionUID = 1L;

    public TxnErrorException(String code, String message) {
        super(code, message);
    }

    public TxnErrorException(String code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
