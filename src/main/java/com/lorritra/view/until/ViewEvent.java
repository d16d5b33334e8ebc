/*
 * Carries the data of one key or touch event: a description, a key code, the View involved and a
 * source object, each with a getter and setter, plus a toString for debug output. The constants
 * give the key codes for the arrow keys, fire and the two soft keys.
 */
package com.lorritra.view.until;

import com.lorritra.view.View;

/**
 * 事件封装，用于在按键,触屏时
 */
public class ViewEvent {

    public final static int KEY_LEFT = 2;
    public final static int KEY_RIGHT = 5;
    public final static int KEY_UP = 1;
    public final static int KEY_DOWN = 6;
    public final static int KEY_FIRE = 8;
    /**
     * The soft keys use negative codes, unlike the positive codes of the arrow and fire keys.
     */
    public final static int KEY_SOFT_LEFT = -6;
    public final static int KEY_SOFT_RIGHT = -7;

    //事件名称
    private String desc;
    //键值
    private int keyCode;
    //view
    private View view;
    //源
    private Object source;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public Object getSource() {
        return source;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    /**
     * Null fields are simply left blank, so an empty event prints "view: desc: keyCode:0source";
     * the source value follows "source" directly, with no colon or space.
     */
    public String toString() {
        StringBuffer bf = new StringBuffer();
        bf.append("view:");
        if (this.view != null) {
            bf.append(view.getId());
        }
        bf.append(" desc:");
        if (this.desc != null) {
            bf.append(desc);
        }
        bf.append(" keyCode:");
        bf.append(keyCode);
        bf.append("source");
        if (source != null) {
            bf.append(this.source.toString());
        }

        return bf.toString();
    }
}
