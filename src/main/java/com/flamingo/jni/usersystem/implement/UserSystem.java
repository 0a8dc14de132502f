/*
 * A user system that only records whether the necessary permissions were granted; the flag stays
 * false until setNecessaryGranted changes it.
 */
package com.flamingo.jni.usersystem.implement;

import com.flamingo.jni.usersystem.UserSystemBase;

public class UserSystem extends UserSystemBase {
    private boolean necessaryGranted = false;

    public void setNecessaryGranted(boolean granted) {
        this.necessaryGranted = granted;
    }

    public boolean isNecessaryGranted() {
        return necessaryGranted;
    }
}
