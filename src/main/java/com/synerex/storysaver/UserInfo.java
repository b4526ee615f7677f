/*
 * Immutable pair of strings. fetchProfile puts the username in label and the resolved picture URL
 * in value.
 */
package com.synerex.storysaver;

public class UserInfo {
    private final String label;
    private final String value;

    public UserInfo(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
