package com.mileren.k8s.builders;

import com.mileren.k8s.CommandInfo;
import com.mileren.k8s.CommandLineBuilder;
import com.mileren.k8s.ExternalServiceDetails;

/**
 * component=init-pu-external-service: holds the pod back until its external service has an IP.
 */
public class InitExternalServiceCommandLineBuilder extends CommandLineBuilder {
    @Override
    public String toCommandLine(CommandInfo commandInfo) throws Exception {
        ExternalServiceDetails.create(commandInfo.getLogger())
                .waitForExternalServiceIp(commandInfo.getPodName(), commandInfo.getServiceName(), commandInfo.getNamespace());
        return "exit 0";
    }
}
