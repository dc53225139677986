package com.mileren.k8s.builders;

/**
 * component=init-manager-external-service: the same wait as for a PU; CommandInfo.getServiceName
 * picks the manager's service.
 */
public class InitManagerCommandLineBuilder extends InitExternalServiceCommandLineBuilder {
}
