package dalsanex.tingshu.wear.model;

/**
 * 专辑的信息
 *
 */
public class BookDetail extends BaseResouceDetail {

    public int sections; //专辑所含声音数量

    /**
     * Holds the server status; msg carries the error text when a request fails.
     */
    public int status; //状态
    public String msg; //出错的时候返回错误信息
}
