package com.mileren.k8s.builders;

import com.mileren.k8s.CommandInfo;
import com.mileren.k8s.CommandLineBuilder;

/**
 * component=init: lets a PU's pod start only once its manager answers with at least one manager.
 */
public class InitSpaceCommandLineBuilder extends CommandLineBuilder {
    @Override
    public String toCommandLine(CommandInfo commandInfo) throws Exception {
        return commandInfo.getManagerServers().isEmpty() ? "exit 1" : "exit 0";
    }
}
