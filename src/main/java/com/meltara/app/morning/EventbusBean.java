package com.meltara.app.morning;

/**
 * EventBus message: a tag saying what happened and the data that goes with it (for example tag 10
 * carries the new head image URL as a String).
 */
public class EventbusBean<T> {

    private int tag;
    private T data;

    public EventbusBean(int tag, T data) {
        this.tag = tag;
        this.data = data;
    }

    public int getTag() {
        return tag;
    }

    public T getData() {
        return data;
    }
}
