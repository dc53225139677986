/*
 * Lists the component kinds the entry point can build commands for, each paired with the string
 * expected in the "component" argument.
 */
package com.mileren.k8s;

public enum Component {
    MANAGER("manager"),
    PU("pu"),
    INIT("init"),
    INIT_MANAGER_EXTERNAL_SERVICE("init-manager-external-service"),
    INIT_PU_EXTERNAL_SERVICE("init-pu-external-service");

    private String value;

    Component(String value) {
        this.value = value;
    }

    /**
     * Does a linear, case-sensitive exact match over all constants. An unknown or null value
     * returns null.
     */
    public static Component fromValue(String value) {
        for (Component c : Component.values()) {
            if (c.getValue().equals(value)) {
                return c;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }
}
