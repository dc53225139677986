package com.mileren.k8s.builders;

import com.mileren.k8s.CommandInfo;
import com.mileren.k8s.CommandLineBuilder;

/**
 * component=manager: starts the manager, which is its own manager server.
 */
public class ManagerCommandLineBuilder extends CommandLineBuilder {
    @Override
    public String toCommandLine(CommandInfo commandInfo) throws Exception {
        return toStartCommand(commandInfo, commandInfo.getPodName(), "manager");
    }
}
