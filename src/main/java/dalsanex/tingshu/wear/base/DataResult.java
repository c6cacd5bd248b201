package dalsanex.tingshu.wear.base;

/**
 * The server's common answer: a status (0 is success), a message and the data.
 */
public class DataResult<T> {

    public int status;

    public String msg;

    public T data;

    /**
     * Leaves status 0, and msg and data null, until they are filled.
     */
    public DataResult() {
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
