package com.mileren.k8s;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Runs main against the stand-ins (stubs/example), as the container does, and reads the command file.
 */
class EntryPointCommandBuilderTest {

    @BeforeAll
    static void startStandIn() throws Exception {
        StandIn.start();
    }

    /**
     * Copies the arguments into a longer array so the caller's array stays unchanged, appends
     * command=<temp file>, and reads back only the first line of that file.
     */
    private static String run(String... args) throws Exception {
        File out = File.createTempFile("command", ".sh");
        String[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = "command=" + out;
        EntryPointCommandBuilder.main(all);
        return Files.readAllLines(out.toPath()).get(0);
    }

    @Test
    void unknownComponentWritesExit1() throws Exception {
        // An unknown component ends in "exit 1" rather than an exception, so the container fails
        // cleanly.
        assertEquals("exit 1", run("component=nosuch"));
    }

    @Test
    void puWithExternalLrmi() throws Exception {
        assertEquals("export GS_MANAGER_SERVERS=shop-manager-0,shop-manager-1; "
                        + "export GS_JAVA_OPTIONS=\"-Xmx2g -Dlrmi.port=8200 -Dexternal.lrmi.host=203.0.113.7 "
                        + "-Dexternal.lrmi.port=30821 -Dmetrics.enabled=true\"; exec $GS_HOME/bin/gs.sh start pu --instance-id=1",
                run("component=pu", "podName=shop-space-1", "name=shop", "release.namespace=prod",
                        "manager.ports.api=" + StandIn.PORT, "java.heap=2g", "lrmi.port=8200",
                        "external.lrmi.enabled=true", "metrics.enabled=true"));
    }

    @Test
    void managerWithLoadBalancerService() throws Exception {
        // A manager is its own manager server, so its pod name fills GS_MANAGER_SERVERS. Its
        // external host and port come from its own service.
        assertEquals("export GS_MANAGER_SERVERS=shop-manager-0; "
                        + "export GS_JAVA_OPTIONS=\"-Dexternal.lrmi.host=shop.example.com -Dexternal.lrmi.port=8200\"; "
                        + "exec $GS_HOME/bin/gs.sh start manager",
                run("component=manager", "podName=shop-manager-0", "release.namespace=prod", "external.lrmi.enabled=true"));
    }

    @Test
    void initWaitsForTheManager() throws Exception {
        String[] args = {"component=init", "podName=shop-space-1", "name=shop", "manager.ports.api=" + StandIn.PORT};
        assertEquals("exit 0", run(args));
        // The same arguments, now pointing at a port where nothing listens, so the manager list
        // comes back empty and init exits 1.
        args[3] = "manager.ports.api=" + StandIn.CLOSED_PORT;
        assertEquals("exit 1", run(args));
    }

    @Test
    void initExternalServicesWaitForTheirIp() throws Exception {
        assertEquals("exit 0", run("component=init-manager-external-service", "podName=shop-manager-0", "release.namespace=prod"));
        assertEquals("exit 0", run("component=init-pu-external-service", "podName=shop-space-1", "release.namespace=prod"));
    }
}
