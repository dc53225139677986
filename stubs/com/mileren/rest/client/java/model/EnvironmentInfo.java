package com.mileren.rest.client.java.model;

import java.util.List;

/**
 * Stand-in for the manager's REST client, which is not served: the "managers" array of the
 * manager's info.
 */
public class EnvironmentInfo {
    private List<String> managers;

    public List<String> getManagers() {
        return managers;
    }
}
