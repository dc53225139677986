/*
 * Has no default client, so setApiClient must run before infoGetWithHttpInfo.
 */
package com.mileren.rest.client.java.api;

import com.mileren.rest.client.java.invoker.ApiClient;
import com.mileren.rest.client.java.invoker.ApiException;
import com.mileren.rest.client.java.invoker.ApiResponse;
import com.mileren.rest.client.java.model.EnvironmentInfo;

/**
 * Stand-in for the manager's REST client, which is not served: GET /info.
 */
public class InformationApi {
    private ApiClient apiClient;

    public void setApiClient(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    public ApiResponse<EnvironmentInfo> infoGetWithHttpInfo() throws ApiException {
        return apiClient.get("/info", EnvironmentInfo.class);
    }
}
