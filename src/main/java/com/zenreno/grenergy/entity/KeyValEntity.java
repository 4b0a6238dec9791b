package com.zenreno.grenergy.entity;

/**
 * Key/value pair; readers cast key and val to the types they were built with.
 */
public class KeyValEntity {

    public Object key;
    public Object val;

    public KeyValEntity(Object key, Object val) {
        this.key = key;
        this.val = val;
    }
}
