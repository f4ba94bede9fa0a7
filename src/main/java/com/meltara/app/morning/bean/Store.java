package com.meltara.app.morning.bean;

import java.io.Serializable;

/**
 * 门店列表数据: a city title row (itemType 0) or a store row (itemType 1). Passed between screens
 * inside a Serializable list.
 */
public class Store implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 门店ID, empty for a city title row */
    public String id;
    /** 门店名 or 城市名 */
    public String name;
    /** 0 标题, 1 门店 */
    public int itemType;
    /** 门店评价标签 */
    public String tags[];

    public Store(String id, String name, int itemType) {
        super();
        this.id = id;
        this.name = name;
        this.itemType = itemType;
    }

    /**
     * A store row with its tags; itemType is 1 (a store, not a title).
     */
    public Store(String id, String name, String[] tags) {
        super();
        this.id = id;
        this.name = name;
        this.itemType = 1;
        this.tags = tags;
    }

    public Store(String id, String name, int itemType, String[] tags) {
        super();
        this.id = id;
        this.name = name;
        this.itemType = itemType;
        this.tags = tags;
    }

    /**
     * Never null: a row built without tags gives an empty array.
     */
    public String[] getTags() {
        return tags == null ? new String[0] : tags;
    }
}
