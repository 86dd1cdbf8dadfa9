package com.calvalio.momsphere.ui;

/**
 * One user in a friends, requests or suggestions list: the user's key and the name that the
 * search filters match. Written in Java so that callers can use both item.key_id and
 * item.setKey_id(...).
 */
public class FrinedsListItem {
    private String key_id;
    private String name;

    public String getKey_id() {
        return key_id;
    }

    public void setKey_id(String key_id) {
        this.key_id = key_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
