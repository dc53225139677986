package com.mileren.k8s.builders;

import com.mileren.k8s.CommandInfo;
import com.mileren.k8s.CommandLineBuilder;

/**
 * component=pu: starts the PU instance of the pod's id against the managers that the manager's
 * REST service lists.
 */
public class ProcessingUnitInstanceCommandLineBuilder extends CommandLineBuilder {
    @Override
    public String toCommandLine(CommandInfo commandInfo) throws Exception {
        String managerServers = String.join(",", commandInfo.getManagerServers());
        return toStartCommand(commandInfo, managerServers, "pu --instance-id=" + commandInfo.getPodId());
    }
}
