/*
 * Acts as the program entry: it parses the arguments, picks a builder by component and writes the
 * resulting shell command into the file named by the "command" argument. Any exception while
 * building, including a null component, replaces the command with "exit 1", so the script that
 * runs the file fails. Failures while writing the file are only logged.
 */
package com.mileren.k8s;

import com.mileren.k8s.builders.InitExternalServiceCommandLineBuilder;
import com.mileren.k8s.builders.InitManagerCommandLineBuilder;
import com.mileren.k8s.builders.InitSpaceCommandLineBuilder;
import com.mileren.k8s.builders.ManagerCommandLineBuilder;
import com.mileren.k8s.builders.ProcessingUnitInstanceCommandLineBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

public class EntryPointCommandBuilder {

    public static void main(String[] args){
        final CommandInfo commandInfo = new CommandInfo(args);
        final LightLogger logger = commandInfo.getLogger();
        logger.verbose("Starting...");
        String command = null;
        try {
            logger.info("Starting command line builder for component " + commandInfo.getComponent().getValue());
            // The component lookup sits inside the try, so a missing component's
            // NullPointerException is also caught here and turned into "exit 1".
            command = toCommandLineBuilder(commandInfo.getComponent()).toCommandLine(commandInfo);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            command = "exit 1";
        }

        final String outputFile = commandInfo.getOutputFile();
        try {
            // The command is written as a single line followed by a line separator. Files.write
            // creates the file or truncates an existing one.
            Files.write(Paths.get(outputFile), Collections.singleton(command));
        } catch (IOException e) {
            logger.error("Failed to write output to " + outputFile, e);
        }
    }

    private static CommandLineBuilder toCommandLineBuilder(Component component) {
        // Each enum constant maps to exactly one builder class.
        switch (component) {
            case PU:
                return new ProcessingUnitInstanceCommandLineBuilder();
            case MANAGER:
                return new ManagerCommandLineBuilder();
            case INIT:
                return new InitSpaceCommandLineBuilder();
            case INIT_MANAGER_EXTERNAL_SERVICE:
                return new InitManagerCommandLineBuilder();
            case INIT_PU_EXTERNAL_SERVICE:
                return new InitExternalServiceCommandLineBuilder();
            default:
                throw new UnsupportedOperationException("Unsupported command line builder: [" + component.getValue() + "]");
        }
    }


}
