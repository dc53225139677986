package com.mileren.rest.client.java.invoker;

/**
 * Stand-in for the manager's REST client, which is not served: a status code with its parsed body.
 */
public class ApiResponse<T> {
    private final int statusCode;
    private final T data;

    public ApiResponse(int statusCode, T data) {
        this.statusCode = statusCode;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public T getData() {
        return data;
    }
}
