package com.mileren.rest.client.java.invoker;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the manager's REST client, which is not served: a JSON GET against a base path.
 */
public class ApiClient {
    private String basePath;

    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    /**
     * GETs basePath + path and reads the JSON body as the given type.
     */
    public <T> ApiResponse<T> get(String path, Class<T> type) throws ApiException {
        String url = basePath + path;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Accept", "application/json");
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new ApiException("GET " + url + " answered " + status, null);
            }
            try (Reader body = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return new ApiResponse<>(status, new Gson().fromJson(body, type));
            }
        } catch (IOException e) {
            throw new ApiException("GET " + url + " failed: " + e, e);
        }
    }
}
