/*
 * Drives one OpcuaClient through a complete session against an OPC UA server and prints each
 * answer. main loads the settings, starts a local StandInOpcUaServer when no URL is given, and
 * opens a Spring context from which run takes the client. run builds and checks a ClientConfig,
 * then connects, reads, writes, scans, calls a method, subscribes, reconnects and disconnects, in
 * that fixed order. Later steps use earlier results; for example, the subscription id from
 * subscribe feeds addMonitoredItems, removeMonitoredDataItems and unsubscribe. main closes the
 * context and stops the local server even when run throws.
 */
package com.selvavel.examples.opcua;

import c8y.ua.ClientConfig;
import c8y.ua.Node;
import c8y.ua.data.MethodArgument;
import c8y.ua.data.MethodDescription;
import c8y.ua.data.MethodRequest;

import com.selvavel.opcua.client.OpcuaClient;
import com.selvavel.opcua.client.exception.OpcuaDataValueStatusException;
import com.selvavel.opcua.client.listener.OpcuaClientListener;
import com.selvavel.opcua.client.model.MonitoredItemConfig;
import com.selvavel.opcua.client.model.ReadConfig;
import com.selvavel.opcua.client.model.SubscriptionConfig;
import com.selvavel.opcua.client.model.SubscriptionResult;
import com.selvavel.opcua.client.model.WriteData;
import com.selvavel.opcua.standin.StandInOpcUaServer;

import io.vavr.control.Either;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import org.joda.time.DateTime;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.core.ServerState;
import org.opcfoundation.ua.core.ServerStatusDataType;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.transport.security.SecurityMode;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Runs each job of the OPC UA client once against a server and prints what comes back. Without a
 * server URL as its first argument it starts the stand-in server and uses that. Its settings are in
 * opcua-client.properties; a system property of the same name overrides each.
 */
public class OpcuaClientExample {

    /**
     * Node-id prefix made of a namespace URI and the start of a string identifier. PLANT +
     * "Setpoint", for example, addresses the string id "Plant.Setpoint" in that namespace.
     */
    private static final String PLANT = "nsu=urn:selvavel:opcua:stand-in;s=Plant.";

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        // getResourceAsStream returns null when the file is not on the classpath, and
        // Properties.load then fails, so the file must be packaged with the example.
        try (InputStream in = OpcuaClientExample.class.getResourceAsStream("/opcua-client.properties")) {
            settings.load(in);
        }
        // Only names already present in the file are looked up as system properties. A system
        // property can therefore replace a setting (for example -DuserName=x) but cannot add a new
        // one.
        settings.stringPropertyNames().forEach(name -> settings.setProperty(name, System.getProperty(name, settings.getProperty(name))));
        StandInOpcUaServer standIn = null;
        String serverUrl;
        if (args.length > 0) {
            serverUrl = args[0];
        } else {
            // Integer.parseInt throws NumberFormatException if standin.port is missing or not a
            // number, before any server is started.
            standIn = new StandInOpcUaServer(Integer.parseInt(settings.getProperty("standin.port")),
                    settings.getProperty("standin.userName"), settings.getProperty("standin.password"));
            standIn.start();
            serverUrl = standIn.getEndpointUrl();
            System.out.println("Started the stand-in server at " + serverUrl);
        }
        // The context scans the client package, so the OpcuaClient comes from it rather than being
        // constructed here. The finally block runs after the context is closed and stops the local
        // server even when run fails.
        try (AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext("com.selvavel.opcua.client")) {
            run(spring, settings, serverUrl);
        } finally {
            if (standIn != null) {
                standIn.stop();
            }
        }
    }

    /**
     * Each step prints its result. An exception in any step ends run without disconnecting and
     * leaves cleanup to main.
     */
    private static void run(AnnotationConfigApplicationContext spring, Properties settings, String serverUrl) throws Exception {
        // autoReconnect is fixed to true here rather than read from the settings. Long.valueOf
        // throws NumberFormatException when timeout or statusCheckInterval is absent or not a
        // number.
        ClientConfig config = ClientConfig.builder().serverUrl(serverUrl).securityMode(settings.getProperty("securityMode"))
                .userName(settings.getProperty("userName")).userPassword(settings.getProperty("userPassword"))
                .timeout(Long.valueOf(settings.getProperty("timeout"))).statusCheckInterval(Long.valueOf(settings.getProperty("statusCheckInterval")))
                .autoReconnect(true).maxResponseMessageSize(50_000_000).build();
        config.setUserIdentityMode(settings.getProperty("userIdentityMode"));
        // A Left result carries the rejection, and run then returns before any bean is fetched or
        // any connection is made.
        Either<String, Boolean> valid = config.checkParameter();
        System.out.println("checkParameter: " + valid);
        if (valid.isLeft()) {
            return;
        }
        OpcuaClient client = spring.getBean(OpcuaClient.class);
        // Every value comes from the checked config's getters, so the client is configured with
        // exactly what checkParameter accepted.
        client.configure(config.getServerUrl(), SecurityMode.valueOf(config.getSecurityMode()), config.getUserIdentityMode(),
                config.getUserName(), config.getUserPassword(), null, config.getTimeout(), config.getStatusCheckInterval(),
                config.isAutoReconnect(), config.getMaxResponseMessageSize());
        client.connect(new PrintingListener());
        // getSessionId is an Optional, and orElse(null) prints "null" when there is no session.
        System.out.println("connected: " + client.isConnected() + ", session " + client.getSessionId().orElse(null));
        client.testConnection();
        // The second call passes true to ask for a refreshed table; the first call passes no flag.
        System.out.println("namespace table: " + client.getNamespaceTable() + ", refreshed: " + client.getNamespaceTable(true));

        System.out.println("readAttributes(Setpoint): " + client.readAttributes(PLANT + "Setpoint"));
        // Each node id maps to a map of attribute keys with empty values, giving one attribute for
        // Setpoint and two for Counter. TimestampsToReturn.Both asks for both source and server
        // timestamps.
        System.out.println("read: " + client.read(new ReadConfig(Map.of(PLANT + "Setpoint", Map.of("13", ""), PLANT + "Counter", Map.of("13", "", "4", "")),
                0.0, TimestampsToReturn.Both)).getValues());
        System.out.println("readValue(Counter): " + client.readValue(PLANT + "Counter", 0.0));
        // If reading the Broken node raises OpcuaDataValueStatusException, it is caught here so
        // the remaining steps still run.
        try {
            client.readValue(PLANT + "Broken", 0.0);
        } catch (OpcuaDataValueStatusException e) {
            System.out.println("readValue(Broken): " + e.getMessage());
        }
        // WriteData maps a node id to its new value as text. The next line reads Setpoint back to
        // show the written value.
        System.out.println("write(Setpoint = 21.5): " + client.write(new WriteData(Map.of(PLANT + "Setpoint", "21.5"))));
        System.out.println("readValue(Setpoint): " + client.readValue(PLANT + "Setpoint", 0.0).getValue());
        // The window runs from one hour ago to now. DateTime.now() is called twice, so the end
        // lies slightly after start plus one hour.
        System.out.println("historyRead(Temperature, last hour): " + client.historyRead(DateTime.now().minusHours(1), DateTime.now(),
                PLANT + "Temperature", null, 0, Optional.empty()).getValues());

        // For each node the id, class name, absolute paths and number of references are printed.
        List<Node> nodes = client.scan(false);
        System.out.println("scan: " + nodes.size() + " nodes");
        nodes.forEach(node -> System.out.println("  " + node.getNodeId() + " " + node.getNodeClassName() + " paths " + node.getAbsolutePaths()
                + " references " + node.getReferences().size()));
        System.out.println("doesNodeExist(Setpoint): " + client.doesNodeExist(PLANT + "Setpoint")
                + ", doesNodeExist(Missing): " + client.doesNodeExist(PLANT + "Missing"));

        MethodDescription add = client.getMethodDescription(PLANT + "Calculator.Add");
        System.out.println("getMethodDescription(Add): " + add);
        List<MethodArgument> arguments = new ArrayList<>();
        // Each text value is paired with the input definition at the same position:
        // arguments.size() is 0 for "2" and 1 for "3.5". Add must therefore declare at least two
        // inputs, or the array index fails.
        for (String value : new String[] {"2", "3.5"}) {
            // The copy constructor takes the definition without its value, so setValue fills in
            // the only missing field.
            MethodArgument argument = new MethodArgument(add.getInputArguments()[arguments.size()]);
            argument.setValue(value);
            arguments.add(argument);
        }
        System.out.println("call(Add, 2, 3.5): " + client.call(new MethodRequest(PLANT + "Calculator.Add", arguments)));
        // Asks for a method description of the Setpoint node rather than of a method, and prints
        // whatever the client returns for it.
        System.out.println("getMethodDescription(Setpoint): " + client.getMethodDescription(PLANT + "Setpoint"));

        SubscriptionConfig subscriptionConfig = new SubscriptionConfig();
        // Publishing and sampling both run every 100 ms, so the later sleeps of 500 and 300 ms
        // span several intervals.
        subscriptionConfig.setPublishingIntervalMils(100L);
        subscriptionConfig.setSamplingIntervalMils(100L);
        subscriptionConfig.add(new MonitoredItemConfig(PLANT + "Counter"));
        // The callback prints each notification with its subscription id, item id, node id and
        // value.
        SubscriptionResult subscription = client.subscribe(subscriptionConfig, (subscriptionId, itemId, nodeId, value) ->
                System.out.println("  notification " + subscriptionId + "/" + itemId + " " + nodeId + " = " + value.getValue()));
        System.out.println("subscribe: " + subscription);
        Thread.sleep(500);
        List<org.opcfoundation.ua.builtintypes.UnsignedInteger> added = client.addMonitoredItems(subscription.getSubscriptionId(),
                List.of(new MonitoredItemConfig(PLANT + "Setpoint")));
        System.out.println("addMonitoredItems(Setpoint): " + added);
        Thread.sleep(300);
        // Only the ids in the subscribe result are removed, which means only the Counter item; the
        // Setpoint item added later is not in that list.
        client.removeMonitoredDataItems(subscription.getSubscriptionId(), subscription.getMonitoredItemIds());
        System.out.println("removeMonitoredDataItems(Counter)");
        client.unsubscribe(subscription.getSubscriptionId());
        System.out.println("unsubscribe");

        // The reconnect result and the session id after reconnecting are printed, so any change of
        // session shows up here.
        System.out.println("reconnect: " + client.reconnect() + ", session " + client.getSessionId().orElse(null));
        client.disconnect();
        System.out.println("disconnected: " + !client.isConnected());
    }

    /**
     * Prints the server's shutdown notices and state changes; onStatusChange prints nothing.
     */
    private static class PrintingListener implements OpcuaClientListener {

        @Override
        public void onShutdown(OpcuaClient client, long secondsTillShutdown, LocalizedText shutdownReason) {
            System.out.println("  server shuts down in " + secondsTillShutdown + " s: " + shutdownReason);
        }

        @Override
        public void onStateChange(OpcuaClient client, ServerState oldState, ServerState newState) {
            System.out.println("  server state " + oldState + " -> " + newState);
        }

        @Override
        public void onStatusChange(OpcuaClient client, ServerStatusDataType status) {
        }
    }
}
