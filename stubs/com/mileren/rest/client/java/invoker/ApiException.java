package com.mileren.rest.client.java.invoker;

/**
 * Stand-in for the manager's REST client, which is not served: a failed connection, or a status
 * of 400 and up.
 */
public class ApiException extends Exception {
    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
