/*
 * Resolves, through the Kubernetes core API, the external host and port that reach a given pod
 * through its Service. Both the IP and port lookups read the pod and the Service in the namespace,
 * check that the Service selector matches the pod labels, and then branch on the Service type. For
 * NodePort, the host is the node's ExternalIP (or the minikube address when the node is
 * "minikube") and the port is the node port. For LoadBalancer, the host is the first ingress entry
 * and the port is the service port. It also offers a polling wait for the IP and reads a cluster
 * id from the default service account.
 */
package com.mileren.k8s;

import io.kubernetes.client.ApiException;
import io.kubernetes.client.Configuration;
import io.kubernetes.client.apis.CoreV1Api;
import io.kubernetes.client.models.V1Container;
import io.kubernetes.client.models.V1LoadBalancerIngress;
import io.kubernetes.client.models.V1Node;
import io.kubernetes.client.models.V1NodeAddress;
import io.kubernetes.client.models.V1Pod;
import io.kubernetes.client.models.V1Service;
import io.kubernetes.client.models.V1ServiceAccount;
import io.kubernetes.client.models.V1ServicePort;
import io.kubernetes.client.util.Config;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ExternalServiceDetails {
    private final String MINIKUBE_NODE_NAME = "minikube";
    private final String DEFAULT_SERVICE_ACCOUNT_NAME = "default";
    private final String LOAD_BALANCER_SERVICE_TYPE = "LoadBalancer";
    private final String NODE_PORT_SERVICE_TYPE = "NodePort";
    private final LightLogger logger;

    private CoreV1Api kubeClient;

    private ExternalServiceDetails(CoreV1Api kubeClient, LightLogger logger){
        this.kubeClient = kubeClient;
        this.logger = logger;
    }

    /**
     * The process-wide default client is set before CoreV1Api is constructed, because the
     * no-argument CoreV1Api binds to that default client.
     */
    public static ExternalServiceDetails create(LightLogger logger) throws IOException {
        Configuration.setDefaultApiClient(Config.defaultClient());
        return  new ExternalServiceDetails(new CoreV1Api(), logger);
    }

    /**
     * Polls every 5 seconds with no attempt limit until an IP is found, so it only returns once
     * one exists and the result is always true. Lookup exceptions, such as an ingress that is not
     * assigned yet, are logged and retried. An interrupt during the sleep is logged and the loop
     * continues.
     */
    public boolean waitForExternalServiceIp(String podName, String serviceName, String nameSpace) {
        logger.info("Waiting for " + serviceName + " external IP");
        String result = null;
        while(result == null) {
            try {
                result = getExternalServiceIp(podName, serviceName, nameSpace);
            } catch (Exception e) {
                logger.error("Could not find external IP of service " + serviceName, e);
            }
            if (result == null){
                logger.verbose("Could not find external IP of service " + serviceName + ", retrying in 5 seconds");
                try {
                    TimeUnit.SECONDS.sleep(5);
                } catch (InterruptedException e) {
                    logger.verbose("Sleep got interrupted " + e.toString());
                }
            }
        }
        return true;
    }

    public String getExternalServiceIp(String podName, String serviceName, String nameSpace) throws ApiException{
        V1Pod pod = getNamespacedPodByName(podName, nameSpace);
        V1Service service = getNamespacedServiceByName(serviceName, nameSpace);
        // The match check stops a Service that does not select this pod from supplying its
        // address; a mismatch throws IllegalArgumentException.
        if (matchServiceToPod(service, pod)) {
            return extractIpFromService(service, pod);
        } else {
            throw new IllegalArgumentException("Failed to match between pod " + podName + " and service " + serviceName);
        }
    }

    public String getExternalServicePort(String podName, String serviceName, String nameSpace, String portName) throws ApiException{
        V1Pod pod = getNamespacedPodByName(podName, nameSpace);
        V1Service service = getNamespacedServiceByName(serviceName, nameSpace);
        if (matchServiceToPod(service, pod)) {
            return extractPortFromService(service, portName);
        } else {
            throw new IllegalArgumentException("Failed to find a match between pod " + podName + " and service " + serviceName);
        }
    }
    public V1Pod getNamespacedPodByName(String podName, String nameSpace) throws ApiException{
        return kubeClient.readNamespacedPod(podName, nameSpace,
                null, null, null);
    }

    private V1Service getNamespacedServiceByName(String serviceName, String nameSpace) throws ApiException{
        return kubeClient.readNamespacedService(serviceName, nameSpace,
                null, null, null);
    }

    private V1Node getNodeByName(String nodeName) throws ApiException{
        return kubeClient.readNode(nodeName, null, null, null);
    }

    private String extractIpFromService(V1Service service, V1Pod pod) throws ApiException {
        String serviceName = service.getMetadata().getName();
        String podName = pod.getMetadata().getName();
        String serviceType = service.getSpec().getType();
        // Only NodePort and LoadBalancer are handled. A missing type or any other type throws.
        if (serviceType == null) {
            throw new IllegalArgumentException("Service " + serviceName + " does not have a service type");
        } else if (serviceType.equals(NODE_PORT_SERVICE_TYPE)) {
            logger.verbose("Getting external IP for NodePort service " + serviceName);
            String nodeName = pod.getSpec().getNodeName();
            // A node named "minikube" is treated as a local minikube cluster, whose address is
            // read from the etcd pod instead of the node status.
            if (nodeName.equals(MINIKUBE_NODE_NAME)) {
                try {
                    String minikubeIP = extractMinikubeIp(service);
                    logger.verbose("Pod " + podName + " is running on minikube, service IP is " + minikubeIP);
                    return minikubeIP;
                } catch (Exception e) {
                    throw new IllegalArgumentException("Could not find external minikube IP for service " + serviceName, e);
                }
            } else {
                logger.verbose("Pod " + podName + " is running on node " + nodeName);
                V1Node node = getNodeByName(nodeName);
                // Only an address of type "ExternalIP" is accepted; the first one found is used. A
                // node with only internal addresses fails.
                Optional<V1NodeAddress> address = node.getStatus().getAddresses().stream().filter(addr -> addr.getType().equals("ExternalIP")).findFirst();
                if (address.isPresent()) {
                    String ip = address.get().getAddress();
                    logger.info("Service " + serviceName + " external IP is " + ip);
                    return ip;
                } else {
                    throw new IllegalArgumentException("Could not find external IP for node " + nodeName);
                }
            }
        } else if (serviceType.equals(LOAD_BALANCER_SERVICE_TYPE)) {
            return getLoadBalancerServiceIp(service);
        } else {
            throw new UnsupportedOperationException("Unsupported service type " + serviceType + " for service " + serviceName);
        }
    }

    private String extractMinikubeIp(V1Service service) throws ApiException, MalformedURLException {
        String pod = "etcd-minikube";
        String container = "etcd";
        String nameSpace = "kube-system";
        String argKey = "--advertise-client-urls";
        logger.verbose("Extracting minikube IP for service " + service.getMetadata().getName() + " of type NodePort");
        V1Container v1Container = kubeClient.readNamespacedPod(pod, nameSpace, null, null, null)
                .getSpec()
                .getContainers()
                .stream()
                .filter(cont -> cont.getName().equals(container))
                .findFirst()
                .orElseThrow(() ->
                        new IllegalArgumentException("Failed to find docker container " + container + " in pod " + pod + " running in namespace " + nameSpace));

        String argWithIp = v1Container.getCommand()
                .stream()
                .filter(arg -> arg.contains(argKey))
                .findFirst()
                .orElseThrow(() ->
                        new IllegalArgumentException("Failed to find argument " + argKey + " in docker container " + container + " startup command"));

        // When the text before the first '=' is not exactly the flag, the method falls back to the
        // etcd pod's own IP from its status.
        final String[] splitArg = argWithIp.split("=");
        if (splitArg[0].equals(argKey)) {
            return new URL(splitArg[1]).getHost();
        } else{
            logger.verbose("Failed to extract minikube IP for service " + service.getMetadata().getName() + " using container startup command");
            logger.verbose("Attempting to extract minikube IP from pod " + pod);

            return kubeClient.readNamespacedPod(pod, nameSpace, null, null, null)
                    .getStatus()
                    .getPodIP();
        }
    }

    /**
     * Finds the port by name. NodePort services report nodePort and LoadBalancer services report
     * port. A missing port name, a missing type or any other type returns null.
     */
    private String extractPortFromService(V1Service service, String portName){
        String result = null;
        Optional<V1ServicePort> servicePort = service.getSpec().getPorts().stream().filter(p -> p.getName().equals(portName)).findFirst();
        if (!servicePort.isPresent()) {
            return result;
        }
        String serviceType = service.getSpec().getType();
        if (serviceType == null) {
            return result;
        }
        if (serviceType.equals(NODE_PORT_SERVICE_TYPE)) {
            result = servicePort.get().getNodePort().toString();
        }
        if (serviceType.equals(LOAD_BALANCER_SERVICE_TYPE)) {
            result = servicePort.get().getPort().toString();
        }
        return result;
    }

    private String getLoadBalancerServiceIp(V1Service service) {
        String serviceName = service.getMetadata().getName();
        logger.verbose("Getting LoadBalancer service external IP..");
        String result = getIngressIpFromService(service);
        if (result != null) {
            logger.info("Got external IP: " + result);
            return result;
        } else {
            throw new IllegalStateException("Failed to find LoadBalancer external IP for service " + serviceName);
        }
    }

    /**
     * Only the first ingress entry is used, and its hostname is preferred over its IP. A missing
     * or empty ingress list yields null, which getLoadBalancerServiceIp turns into
     * IllegalStateException.
     */
    private String getIngressIpFromService(V1Service service) {
        List<V1LoadBalancerIngress> loadBalancerIngressList = service.getStatus().getLoadBalancer().getIngress();
        if (loadBalancerIngressList == null || loadBalancerIngressList.isEmpty()) {
            return null;
        }
        logger.verbose("Found ingress IP of service " + service.getMetadata().getName() + ", size: " + loadBalancerIngressList.size());
        String result = loadBalancerIngressList.get(0).getHostname();
        if (result == null) {
            result = loadBalancerIngressList.get(0).getIp();
        }
        logger.verbose("Service ingress IP is: " + result);
        return result;
    }

    /**
     * Only keys present in both the pod labels and the selector are compared, and every shared key
     * must have an equal value. For example, labels {app:a, tier:b} with selector {app:a} match,
     * while selector {app:c} does not. No shared key at all counts as no match.
     */
    private boolean matchServiceToPod(V1Service service, V1Pod pod) {
        if (service == null || pod == null) {
            return false;
        }
        Map<String, String> podLabels = pod.getMetadata().getLabels();
        Map<String, String> serviceSelector = service.getSpec().getSelector();
        Set<String> commonKeys = new HashSet<>(podLabels.keySet());
        commonKeys.retainAll(serviceSelector.keySet());
        if (commonKeys.isEmpty()) {
            return false;
        }
        for(String key : commonKeys) {
            if (!podLabels.get(key).equals(serviceSelector.get(key))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The cluster id is the UID of the "default" service account in the namespace, or null if the
     * account read returns null.
     */
    public String getClusterId(String nameSpace) throws ApiException {
        V1ServiceAccount serviceAccount = kubeClient.readNamespacedServiceAccount(DEFAULT_SERVICE_ACCOUNT_NAME, nameSpace, null, null, null);
        if (serviceAccount != null) {
            return serviceAccount.getMetadata().getUid();
        }
        return null;
    }
}
