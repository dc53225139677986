package com.mileren.rest.client.java.invoker;

/**
 * Stand-in for the manager's REST client, which is not served: holds the shared client.
 */
public class Configuration {
    private static final ApiClient defaultApiClient = new ApiClient();

    public static ApiClient getDefaultApiClient() {
        return defaultApiClient;
    }
}
