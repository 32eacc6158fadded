/*
 * Event object carrying one mutable string, contnet, given at construction and read or replaced
 * through its accessors.
 */
package com.torlavia.newpartybuild.event;

public class PushShow {
    private String contnet;

    public PushShow(String contnet) {
        this.contnet = contnet;
    }

    public String getContnet() {
        return contnet;
    }

    public void setContnet(String contnet) {
        this.contnet = contnet;
    }
}
