package jp.co.norvivel.manabi.timer.model;

/**
 * One bar of the history chart: a subject label and its minutes. Java bean, as callers use
 * setContent()/setCount().
 */
public class HoBarEntity {
    private String content = "";
    private int count;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
