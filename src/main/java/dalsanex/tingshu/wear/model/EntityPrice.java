/*
 * Holds the price details of paid content: bought and free chapter strings, price fields, ticket
 * counts and lists of Discount entries. clone makes a shallow copy, so the activitys and discounts
 * lists stay shared with the original, and edits to those lists show in both.
 */
package dalsanex.tingshu.wear.model;

import java.util.List;

/**
 * 付费内容的价格信息
 *
 */
public class EntityPrice implements Cloneable{
    private static final long serialVersionUID = 1915920733437350792L;
    public List<Discount> activitys;// 活动
    public String buys; //专辑已购的章节
    public int canUseTicket;// 可以使用的月票数
    public int choosePrice; //选择价格种类
    public long deadlineTime; //截止时间
    public int discountPrice; // 专辑折扣价
    public List<Discount> discounts; // 通用折扣
    public String frees;//专辑不用付费的章节
    public int estimatedSections; // 实际购买的集数
    public int price; //实付价格
    public int priceType;  //价格种类
    public int sections; //价格上的章节数
    public int status;
    public String msg;
    public long strategy;
    public int usedTicket;  //已经使用的月票
    public String limitAmountTicket;
    public int ticketLimit;

    @Override
    public EntityPrice clone() {
        EntityPrice entityPrice;
        try {
            entityPrice = (EntityPrice) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            entityPrice = new EntityPrice();
        }
        return entityPrice;
    }

    public static class Discount implements Cloneable{
        private static final long serialVersionUID = 3053065668226693162L;
        public static int DISCOUNT_TYPE_VIP = 1;
        public static int DISCOUNT_TYPE_FULL = 81;
        public static int DISCOUNT_TYPE_COLLAGE = 82;

        public static int FULL_DISCOUNT_SHOW = 0;

        public int id;          // id
        public String name;     // 活动名称
        public int type;        // 1: VIP折扣 81：满折 82：拼团
        public String value;    // 折扣值
        public int showDetail;

        @Override
        protected Discount clone() {
            Discount discount;
            try {
                // Shallow copy of the fields; the String fields are immutable, so the copy does
                // not change when the original's fields are reassigned.
                discount = (Discount) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                // The fallback gives a blank Discount with id 0, type 0 and null name and value.
                discount = new Discount();
            }
            return discount;
        }
    }
}
