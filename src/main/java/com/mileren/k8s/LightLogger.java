/*
 * Provides a minimal logger that prints prefixed lines to stdout; verbose lines and stack traces
 * appear only when it is constructed as verbose.
 */
package com.mileren.k8s;

public class LightLogger {
    private final boolean verbose;
    public LightLogger(boolean verbose){
        this.verbose = verbose;
    }
    public void info(String s){
        System.out.println("[Info] " + s);
    }
    public void error(String s){
        System.out.println("[Error] " + s);
    }
    /**
     * Always prints the exception message on the same line. The full stack trace is printed only
     * in verbose mode.
     */
    public void error(String s, Throwable e){
        System.out.println("[Error] " + s + ": " + e.getMessage());
        if (verbose) {
            e.printStackTrace();
        }
    }
    public void verbose(String s){

        if (verbose) {
            System.out.println("[Verbose] " + s);
        }
    }
}
