package com.zenreno.grenergy.entity;

/**
 * One row of the params list: id (position), title and icon resource.
 */
public class ParamsItemBeanGrenergy {

    private int id;
    private String name;
    private int iconImg;

    public ParamsItemBeanGrenergy(int id, String name, int iconImg) {
        this.id = id;
        this.name = name;
        this.iconImg = iconImg;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIconImg() {
        return iconImg;
    }
}
