package com.alnovan.bblq4android.model.data;

/**
 * EventBus message: order names what to do, data carries its argument (may be null).
 */
public class EventOrder {
    private String order;
    private Object data;

    public EventOrder(String order, Object data) {
        this.order = order;
        this.data = data;
    }

    public String getOrder() {
        return order;
    }

    public Object getData() {
        return data;
    }
}
