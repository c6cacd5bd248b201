package app.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Json[ 序列化/反序列化 ]工具类
 *
 */
public class GsonHelper {

    /***
     * json转对象
     *
     * @param json  json字符串
     * @param clazz 类型
     * @param <T>   T 返回类型
     * @return 对象
     */
    public <T> T fromJson(String json, Class<T> clazz) {
        // Any exception from parsing, including malformed JSON or a type mismatch, is printed and
        // swallowed, so callers get null and cannot tell failure from a JSON "null" input.
        T t = null;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /***
     * json转对象
     *
     * @param json json字符串
     * @param type TypeToken<T> type = new TypeToken<T>() {};
     * @param <T>  T 返回类型
     * @return 对象
     */
    public <T> T fromJson(String json, Type type) {
        // The Type overload serves generic targets such as List<T>, which a Class token cannot
        // express; failures also yield null.
        T t = null;
        try {
            Gson gson = new Gson();
            t = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /***
     * 对象转json
     *
     * @param object 对象
     * @param <R>    类型
     * @return json字符串
     */
    public <R> String toJson(R object) {
        // Returns null when serialization throws; a null object serializes to the string "null",
        // not to Java null.
        String json = null;
        try {
            Gson gson = new Gson();
            json = gson.toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
