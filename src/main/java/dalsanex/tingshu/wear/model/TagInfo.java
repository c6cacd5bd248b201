/*
 * A tag shown on a resource, made of a type code and display text; the constants name three of the
 * type codes.
 */
package dalsanex.tingshu.wear.model;

import java.io.Serializable;

/**
 * 承载不同的标签，例如：精品 VIP 等
 *
 */
public class TagInfo implements Serializable{

    /**
     *  1: 精品标签
     */
    public static final int TAG_BOUTIQUE = 1;

    /*限时免费标签*/
    public static final int TAG_ALLUSER_TIME_LIMIT = 3;

    /*VIP书库标签*/
    public static final int TAG_VIP_STACK_ROOM = 4;

    public int type; //标签类型
    public String name; //标签文字

    @Override
    public String toString() {
        // For type 1 and a null name this gives TagInfo{type=1, name='null'}.
        return "TagInfo{" +
                "type=" + type +
                ", name='" + name + '\'' +
                '}';
    }
}
