package com.mileren.k8s;

/**
 * One subclass per Component. main writes the returned string to the output file.
 */
public abstract class CommandLineBuilder {
    public abstract String toCommandLine(CommandInfo commandInfo) throws Exception;
}
