/*
 * Event object holding one mutable boolean, isUpgrade, given at construction and exposed through a
 * getter and a setter.
 */
package com.torlavia.newpartybuild.event;

public class Version {
    private boolean isUpgrade;

    public Version(boolean isUpgrade) {
        this.isUpgrade = isUpgrade;
    }

    public boolean isUpgrade() {
        return isUpgrade;
    }

    public void setUpgrade(boolean upgrade) {
        isUpgrade = upgrade;
    }
}
