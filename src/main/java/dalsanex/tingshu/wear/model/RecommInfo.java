/*
 * Holds the list of recommended entries, each a ClassifyItem that overrides the CommonResourceInfo
 * defaults with its own name, tags and payment flag.
 */
package dalsanex.tingshu.wear.model;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐的专辑列表
 *
 */
public class RecommInfo implements Serializable{

    private List<ClassifyItem> list;

    public List<ClassifyItem> getList() {
        return list;
    }


    public static class ClassifyItem extends CommonResourceInfo {

        private String name; // 名字
        private int payType; // 资源支付类型
        public List<TagInfo> tags;
        private int type; // 资源类型 0 为专辑
        /**
         * Stored as a long rather than text, and the only private field here with a setter.
         */
        private long url;

        public String getEntityName(){
            return name;
        }

        public List<TagInfo> getTags(){
            return tags;
        }

        public int getType() {
            return type;
        }

        public long getUrl() {
            return url;
        }

        public boolean isBook(){
            return type ==0;
        }

        public boolean isBoutique(){
            // Any nonzero payType counts as paid.
            return payType!=0;
        }

        public void setUrl(long url) {
            this.url = url;
        }
    }
}
