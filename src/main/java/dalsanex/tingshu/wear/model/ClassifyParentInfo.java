/*
 * Holds the list of category entries for the top of the category screen. The negative TYPE_
 * constants identify built-in entries such as collections, recent listening, about,
 * recommendations and purchases.
 */
package dalsanex.tingshu.wear.model;

import java.io.Serializable;
import java.util.List;

/**
 * 书籍分类顶部信息
 *
 */
public class ClassifyParentInfo implements Serializable {

    public static final int TYPE_COLLECT = -1; // 我的收藏
    public static final int TYPE_RECENT = -2;  // 最近收听
    public static final int TYPE_ABOUT = -3; // 关于
    public static final int TYPE_RECOMM = -4; // 热门推荐
    public static final int TYPE_BUY = -5; // 我购买的

    public List<TypeItem> typeList;

    public List<TypeItem> getTypeList() {
        return typeList;
    }

    public static class TypeItem implements Serializable{
        public int iconRes;

        public String desc; // 描述
        public long id; // id
        public String name; // 名字
        public String cover;
        public int pt;

        /**
         * Sets only id, icon and name; desc, cover and pt keep their defaults, so isBookType
         * returns false until pt is set.
         */
        public TypeItem(long id, int iconRes, String name) {
            this.id = id;
            this.name = name;
            this.iconRes = iconRes;
        }

        public boolean isBookType(){
            // Only pt 8 marks a book category.
            return pt == 8;
        }
    }
}
