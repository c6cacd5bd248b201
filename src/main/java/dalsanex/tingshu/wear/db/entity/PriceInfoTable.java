/*
 * Stores a price snapshot for one entity in flat form: bought and free items as strings, numeric
 * price fields, a deadline, and discount and activity details as JSON text. Every field is private
 * and reached only through matching getter and setter pairs. The setters store values unchanged,
 * with no checks and no derived values, so callers keep related fields consistent, such as
 * sections and estimatedSections or price and choosePrice.
 */
package dalsanex.tingshu.wear.db.entity;

import java.io.Serializable;

/**
 * 价格相关
 *
 */
public class PriceInfoTable implements Serializable {

    /**
     * Stays 0 until setId is called.
     */
    private long id;
    private int type; //专辑类型
    private String buys; //购买项
    private String frees; //免费项
    private int price; //实付价格
    private int priceType; //价格种类
    private int sections; //价格上的章节数
    private int estimatedSections; //购买的章节数
    private int choosePrice; // 选择的价格模式
    private long deadlineTime; //截止时间

    /**
     * Unlike the numeric fields, discount data is kept as a JSON string here, so readers must
     * parse it before use; EntityPrice keeps the same kind of data as lists of Discount.
     */
    private String discountJson; //折扣相关的信息
    private long strategy;
    /**
     * Activity data is also kept as text and needs parsing like discountJson.
     */
    private String activityJson; //活动信息

    public String getActivityJson() {
        return activityJson;
    }

    public String getBuys() {
        return buys;
    }

    public int getChoosePrice() {
        return choosePrice;
    }

    public long getDeadlineTime() {
        return deadlineTime;
    }

    public String getDiscountJson() {
        return discountJson;
    }

    public int getEstimatedSections() {
        return estimatedSections;
    }

    public String getFrees() {
        return frees;
    }

    public long getId() {
        return id;
    }

    public int getPrice() {
        return price;
    }

    public int getPriceType() {
        return priceType;
    }

    public int getSections() {
        return sections;
    }

    public long getStrategy() {
        return strategy;
    }

    public int getType() {
        return type;
    }

    public void setActivityJson(String activityJson) {
        this.activityJson = activityJson;
    }

    public void setBuys(String buys) {
        this.buys = buys;
    }

    public void setChoosePrice(int choosePrice) {
        this.choosePrice = choosePrice;
    }

    public void setDeadlineTime(long deadlineTime) {
        this.deadlineTime = deadlineTime;
    }

    public void setDiscountJson(String discountJson) {
        this.discountJson = discountJson;
    }

    public void setEstimatedSections(int estimatedSections) {
        this.estimatedSections = estimatedSections;
    }

    public void setFrees(String frees) {
        this.frees = frees;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public void setSections(int sections) {
        this.sections = sections;
    }

    public void setStrategy(long strategy) {
        this.strategy = strategy;
    }

    public void setType(int type) {
        this.type = type;
    }
}
