package com.torlavia.newpartybuild.bean;

/**
 * One tab from the title service: its name and the url its page loads.
 */
public class Title {

    /**
     * Display text of the tab.
     */
    private String name;
    /**
     * Holds the page url, not a display value; both fields stay null until set.
     */
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
