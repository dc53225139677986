package com.mileren.k8s;

import com.mileren.stubs.JsonFolderServer;

import java.io.IOException;

/**
 * Starts the stand-in for the Kubernetes API and the manager's REST service once per test run, on
 * the port that stubs/kubeconfig names, serving the README's example folder.
 */
final class StandIn {
    static final String PORT = "18001";
    static final String CLOSED_PORT = "18002";
    private static boolean started;

    static synchronized void start() throws IOException {
        if (!started) {
            JsonFolderServer.main(new String[]{PORT, "stubs/example"});
            started = true;
        }
    }
}
