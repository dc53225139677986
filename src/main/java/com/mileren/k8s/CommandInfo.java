/*
 * Turns the entry point's "key=value" arguments into a Properties table and exposes the values the
 * command line builders need. The constructor must run first: it fills the properties, derives a
 * default pod id, resolves the component and creates a logger whose verbosity comes from the
 * "verbose" argument. Most getters read the table directly. A few derive their result: the service
 * name comes from the pod name and component, the Java heap is passed through MemoryParser, and
 * the manager server list is fetched from the manager service's REST info endpoint.
 */
package com.mileren.k8s;

import com.mileren.rest.client.java.api.InformationApi;
import com.mileren.rest.client.java.invoker.ApiException;
import com.mileren.rest.client.java.invoker.ApiResponse;
import com.mileren.rest.client.java.invoker.Configuration;
import com.mileren.rest.client.java.model.EnvironmentInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class CommandInfo {
    private static final String KEY_VERBOSE = "verbose";
    private static final String KEY_POD_NAME = "podName";
    private static final String KEY_MANAGER_NAME = "name";
    private static final String KEY_POD_ID = "podId";
    private static final String KEY_COMPONENT = "component";
    private static final String KEY_COMMAND = "command";
    private static final String KEY_NAMESPACE = "release.namespace";
    private static final String KEY_LRMI_PORT = "lrmi.port";
    private static final String DEFAULT_NAMESPACE = "default";
    private static final String KEY_EXTERNAL_LRMI_ENABLED = "external.lrmi.enabled";
    private static final String KEY_METRICS_ENABLED = "metrics.enabled";

    private final Properties properties;
    private final LightLogger logger;
    private final Component component;

    /**
     * Properties are parsed before anything else because the component and the verbose flag are
     * both read from them. A missing or unknown "component" value leaves the component null, since
     * fromValue returns null rather than throwing.
     */
    public CommandInfo(String[] args){
        properties=toProperties(args);
        component=Component.fromValue(properties.getProperty(KEY_COMPONENT));
        boolean verbose=Boolean.parseBoolean(properties.getProperty(KEY_VERBOSE,"false"));
        logger=new LightLogger(verbose);
        logger.verbose("Entry point properties: " + properties); // print all properties
        logger.verbose("Component: " + component); // print component
    }

    private static Properties toProperties(String[] args) {
        Properties p=new Properties();
        for (String arg : args) {
            // Splitting at the first '=' lets values contain '='. For example, "a=b=c" gives key
            // "a" and value "b=c". Arguments with no '=' are only reported on stdout and then
            // dropped.
            int pos=arg.indexOf('=');
            if (pos!=-1) {
                p.setProperty(arg.substring(0,pos),arg.substring(pos+1));
            } else {
                System.out.println("Warning: ignored invalid arg [" + arg + "]");
            }
        }

        // Calculate default pod id unless specified
        if (p.containsKey(KEY_POD_NAME) && !p.containsKey(KEY_POD_ID)){
            String name = p.getProperty(KEY_POD_NAME);
            int pos = name.lastIndexOf('-');
            if (pos != -1){
                p.setProperty(KEY_POD_ID,name.substring(pos + 1));
            }
        }
        return p;
    }

    public boolean contains(String key){
        return properties.containsKey(key);
    }

    public String getProperty(String key){
        return properties.getProperty(key);
    }
    public LightLogger getLogger(){
        return logger;
    }

    public String getPodId(){
        return properties.getProperty(KEY_POD_ID);
    }
    public String getPodName(){
        return properties.getProperty(KEY_POD_NAME);
    }
    public String getNamespace() { return properties.getProperty(KEY_NAMESPACE, DEFAULT_NAMESPACE); }
    public Integer getLrmiPort(){
        // Integer.parseInt throws when the key is absent, so callers check contains("lrmi.port")
        // first, as toStartCommand does.
        return Integer.parseInt(properties.getProperty(KEY_LRMI_PORT));
    }
    /**
     * The "command" key names the file that main writes the generated shell command into.
     */
    public String getOutputFile() { return properties.getProperty(KEY_COMMAND); }
    public Component getComponent() { return component; }

    public String getJavaHeap(){
        // MemoryParser converts percentage and "limit-..." forms into a byte count. A null or
        // empty setting comes back unchanged.
        return new MemoryParser(logger).parseMemory(properties.getProperty("java.heap"));
    }

    public String getSpaceManagerName()
    {
        String spaceManager = properties.getProperty("manager.name");
        // A non-empty "manager.name" takes precedence; otherwise the plain "name" property is
        // used.
        return spaceManager != null && !spaceManager.isEmpty() ? spaceManager : properties.getProperty(KEY_MANAGER_NAME);
    }

    public String getServiceName() {
        String podName = properties.getProperty(KEY_POD_NAME);
        // For PU components the service is the pod name plus "-service", so "pu-0" gives
        // "pu-0-service". For manager components the last '-' segment is dropped first, so
        // "grid-manager-1" gives "grid-manager-service".
        switch (component) {
            case PU:
            case INIT_PU_EXTERNAL_SERVICE:
                return podName + "-service";
            case MANAGER:
            case INIT_MANAGER_EXTERNAL_SERVICE:
                return podName.substring(0, podName.lastIndexOf("-")) + "-service";
            default:
                throw new IllegalArgumentException("Component " + component.getValue() + " does not have an attached service");
        }
    }

    public List<String> getManagerServers() throws ApiException {
        String port = properties.getProperty("manager.ports.api");
        String spaceManagerServiceName = getSpaceManagerName() + "-" + getProductName() + "-manager-service";
        String url = "http://" + spaceManagerServiceName + ":" + port + "/v2";

        InformationApi infApi = new InformationApi();
        infApi.setApiClient(Configuration.getDefaultApiClient().setBasePath(url));
        try {
            ApiResponse<EnvironmentInfo> response = infApi.infoGetWithHttpInfo();
            // A non-200 status yields an empty list instead of an error. Exceptions are logged
            // with the service name and then rethrown to the caller.
            return response.getStatusCode()==200?response.getData().getManagers():new LinkedList<>();

        } catch (Exception e) {
            logger.error("Failed to get manager servers from service pod " + spaceManagerServiceName, e);
            throw  e;
        }
    }

    public String getProductName() {
        // Read from the GS_PRODUCT environment variable. The value is null when that variable is
        // unset.
        return System.getenv("GS_PRODUCT");
    }

    /**
     * parseBoolean treats an absent value as false, so external LRMI stays off unless it is set to
     * "true".
     */
    public boolean isExternalLrmiEnabled() { return Boolean.parseBoolean(properties.getProperty(KEY_EXTERNAL_LRMI_ENABLED)); }

    public String getManagerName() { return properties.getProperty(KEY_MANAGER_NAME); }

    /**
     * Returned as the raw string, or null when absent; toStartCommand adds the metrics option only
     * when this is non-null.
     */
    public String getMetricsEnabled() { return properties.getProperty(KEY_METRICS_ENABLED); }
}
