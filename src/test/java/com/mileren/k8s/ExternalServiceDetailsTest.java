/*
 * Checks that ExternalServiceDetails throws IllegalArgumentException when asked for a service that
 * does not belong to the given pod, here a manager pod with a PU's service.
 */
package com.mileren.k8s;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * NodePort and LoadBalancer services are read through main in EntryPointCommandBuilderTest.
 */
class ExternalServiceDetailsTest {

    @Test
    void podAndServiceThatDoNotMatchAreAnError() throws Exception {
        // Started here as well, because this class may run on its own; the started flag makes a
        // repeated start a no-op.
        StandIn.start();
        ExternalServiceDetails details = ExternalServiceDetails.create(new LightLogger(false));
        assertThrows(IllegalArgumentException.class,
                () -> details.getExternalServiceIp("shop-manager-0", "shop-space-1-service", "prod"));
        assertThrows(IllegalArgumentException.class,
                () -> details.getExternalServicePort("shop-manager-0", "shop-space-1-service", "prod", "lrmi"));
    }
}
