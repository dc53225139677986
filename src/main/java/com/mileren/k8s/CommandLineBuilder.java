/*
 * Base type for the per-component builders, each turning a CommandInfo into one shell command
 * line. toStartCommand holds the start command shared by subclasses: it collects JVM options from
 * CommandInfo and combines them with the manager server list and start arguments that the subclass
 * passes in.
 */
package com.mileren.k8s;

import java.util.StringJoiner;

public abstract class CommandLineBuilder {
    public abstract String toCommandLine(CommandInfo commandInfo) throws Exception;

    /**
     * "export GS_MANAGER_SERVERS=...; export GS_JAVA_OPTIONS="..."; exec $GS_HOME/bin/gs.sh start
     * ...". Each java option is added only where its input is there.
     */
    protected String toStartCommand(CommandInfo commandInfo, String managerServers, String startArgs) throws Exception {
        StringJoiner options = new StringJoiner(" ");
        String javaHeap = commandInfo.getJavaHeap();
        // getJavaHeap returns null when the heap is unspecified or when MemoryParser could not
        // read the memory limit; in both cases no -Xmx is emitted.
        if (javaHeap != null && !javaHeap.isEmpty()) {
            options.add("-Xmx" + javaHeap);
        }
        if (commandInfo.contains("lrmi.port")) {
            options.add("-Dlrmi.port=" + commandInfo.getLrmiPort());
        }
        // This branch calls the Kubernetes API and needs getServiceName, which throws for
        // components without an attached service. The host and port are resolved from the Service
        // that selects this pod.
        if (commandInfo.isExternalLrmiEnabled()) {
            ExternalServiceDetails details = ExternalServiceDetails.create(commandInfo.getLogger());
            String podName = commandInfo.getPodName();
            String serviceName = commandInfo.getServiceName();
            String nameSpace = commandInfo.getNamespace();
            options.add("-Dexternal.lrmi.host=" + details.getExternalServiceIp(podName, serviceName, nameSpace));
            options.add("-Dexternal.lrmi.port=" + details.getExternalServicePort(podName, serviceName, nameSpace, "lrmi"));
        }
        if (commandInfo.getMetricsEnabled() != null) {
            options.add("-Dmetrics.enabled=" + commandInfo.getMetricsEnabled());
        }
        // Options are space-joined inside double quotes, so no options yields GS_JAVA_OPTIONS="".
        // The exec replaces the shell with the start script.
        return "export GS_MANAGER_SERVERS=" + managerServers + "; export GS_JAVA_OPTIONS=\"" + options
                + "\"; exec $GS_HOME/bin/gs.sh start " + startArgs;
    }
}
