package dalsanex.tingshu.wear.base;

/**
 * An error that carries the server's status and message.
 */
public class CustomThrowable extends Throwable {

    public int status;

    public String msg;

    public CustomThrowable(int status, String msg) {
        super(msg);
        this.status = status;
        this.msg = msg;
    }

    /**
     * Leaves both the message and msg null.
     */
    public CustomThrowable(int status) {
        this(status, null);
    }
}
