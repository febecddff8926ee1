/*
 * Wraps one UaClient per prototype-scoped bean and exposes it through the OpcuaClient interface. A
 * caller first calls one of the configure overloads, which only store settings. connect then
 * builds a fresh UaClient from those settings, applies security, user identity, timeouts and the
 * certificate store, opens the session and caches the server's namespace table. Reads, writes,
 * history reads, method calls, subscriptions and scans are handed to injected helper components
 * together with the UaClient that the last connect created. The cached namespace table is renewed
 * on connect, on a successful reconnect, on a forced refresh and when the server reports Running.
 */
package com.selvavel.opcua.client;

import c8y.ua.IdentityConfig;
import c8y.ua.Node;
import c8y.ua.data.MethodDescription;
import c8y.ua.data.MethodRequest;
import c8y.ua.data.MethodResponse;

import com.selvavel.opcua.client.exception.OpcuaClientException;
import com.selvavel.opcua.client.exception.OpcuaDataValueStatusException;
import com.selvavel.opcua.client.listener.OpcuaClientListener;
import com.selvavel.opcua.client.listener.OpcuaSubscriptionNotificationListener;
import com.selvavel.opcua.client.model.HistoricReadResult;
import com.selvavel.opcua.client.model.MonitoredItemConfig;
import com.selvavel.opcua.client.model.ReadConfig;
import com.selvavel.opcua.client.model.ReadResult;
import com.selvavel.opcua.client.model.SubscriptionConfig;
import com.selvavel.opcua.client.model.SubscriptionResult;
import com.selvavel.opcua.client.model.WriteData;
import com.prosysopc.ua.DefaultCertificateValidator;
import com.prosysopc.ua.PkiDirectoryCertificateStore;
import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.UserIdentity;
import com.prosysopc.ua.client.ServerStatusListener;
import com.prosysopc.ua.client.UaClient;

import java.net.URISyntaxException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.opcfoundation.ua.application.Session;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.NamespaceTable;
import org.opcfoundation.ua.core.Identifiers;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.ServerState;
import org.opcfoundation.ua.core.ServerStatusDataType;
import org.opcfoundation.ua.core.UserTokenType;
import org.opcfoundation.ua.core.WriteResponse;
import org.opcfoundation.ua.transport.security.SecurityMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Main implementation of the {@link OpcuaClient}.
 * For detailed documentation @see {@link OpcuaClient}.
 */
@Component
@Scope("prototype")
public class OpcuaClientImpl implements OpcuaClient {

    private static final Logger log = LoggerFactory.getLogger(OpcuaClientImpl.class);

    /**
     * Null until the first connect and replaced on every connect, so a reference taken earlier
     * through getClient may point to an older connection.
     */
    private UaClient client;

    /**
     * Must be the exact name of a UserTokenType constant, such as "UserName" or "Certificate",
     * because connect resolves it with valueOf.
     */
    private String userIdentityMode;

    // Connection settings
    private String serverUrl;
    private String userName;
    private String userPassword;
    private IdentityConfig applicationIdentityConfig;
    private IdentityConfig userIdentityConfig;
    private SecurityMode securityMode;
    /**
     * The timeout and the status check interval are in seconds; both configure overloads replace
     * these defaults only for non-null arguments.
     */
    private long timeout = 10;
    private long statusCheckInterval = 3;
    private boolean autoReconnect = true;
    /**
     * Handed unchanged to setMaxResponseMessageSize on connect.
     */
    private int maxResponseMessageSize = 30_000_000;

    // Server certificates are trusted when they stand in this directory's trusted folder
    @Value("${opcua.client.pkiDirectory:PKI/CA}")
    private String pkiDirectory;

    /**
     * Written by connect, by reconnect through the refreshing getter, by the lazy getter, and by
     * the status listener when the server reaches Running.
     */
    private NamespaceTable namespaceTable;

    /**
     * Set by either configure overload and never cleared; only connect checks it.
     */
    private boolean configured = false;

    @Autowired
    private OpcuaSubscriber subscriber;

    @Autowired
    private ApplicationContext context;

    @Autowired
    private OpcuaAddressSpaceReader addressSpaceReader;

    @Autowired
    private OpcuaMethodCallExecutor methodCallExecutor;

    @Autowired
    private OpcuaAttributeWriter attributeWriter;

    @Autowired
    private OpcuaAttributeReader attributeReader;

    @Autowired
    private OpcuaHistoryReader historyReader;

    /**
     * Stores settings only and does not connect. A null timeout, interval or size keeps the value
     * already held: the default on first use, or an earlier configure's value, so configuring
     * timeout 30 and later null leaves 30. The user identity config is replaced by a new, empty
     * IdentityConfig.
     */
    @Override
    public void configure(String serverUrl, SecurityMode securityMode, String userIdentityMode, String userName,
                          String userPassword, IdentityConfig applicationIdentityConfig, Long timeout,
                          Long statusCheckInterval, boolean autoReconnect, Integer maxResponseMessageSize) {
        this.serverUrl = serverUrl;
        this.userName = userName;
        this.userPassword = userPassword;
        this.applicationIdentityConfig = applicationIdentityConfig;
        this.userIdentityConfig = new IdentityConfig();
        this.securityMode = securityMode;
        if (timeout != null) {
            this.timeout = timeout;
        }
        if (statusCheckInterval != null) {
            this.statusCheckInterval = statusCheckInterval;
        }
        this.autoReconnect = autoReconnect;
        this.userIdentityMode = userIdentityMode;
        if (maxResponseMessageSize != null) {
            this.maxResponseMessageSize = maxResponseMessageSize;
        }
        this.configured = true;
    }

    /**
     * Sets the user name to an empty string and keeps the given user identity config. The stored
     * password is not touched, so it keeps whatever an earlier configure or setUserPassword left.
     * Null numbers are handled as in the other overload.
     */
    @Override
    public void configure(String serverUrl, SecurityMode securityMode, String userIdentityMode, IdentityConfig applicationIdentityConfig,
                          IdentityConfig userIdentityConfig, Long timeout, Long statusCheckInterval, boolean autoReconnect, Integer maxResponseMessageSize) {
        this.serverUrl = serverUrl;
        this.userName = "";
        this.applicationIdentityConfig = applicationIdentityConfig;
        this.userIdentityConfig = userIdentityConfig;
        this.securityMode = securityMode;
        if (timeout != null) {
            this.timeout = timeout;
        }
        if (statusCheckInterval != null) {
            this.statusCheckInterval = statusCheckInterval;
        }
        this.autoReconnect = autoReconnect;
        this.userIdentityMode = userIdentityMode;
        if (maxResponseMessageSize != null) {
            this.maxResponseMessageSize = maxResponseMessageSize;
        }
        this.configured = true;
    }

    /**
     * Only connect calls this; the other methods use whatever UaClient the last connect created.
     */
    private void ensureConfigured() {
        if (!configured) {
            throw new RuntimeException("Client was not configured! Use configure method first.");
        }
    }

    @Override
    public void connect() throws OpcuaClientException, URISyntaxException {
        // Connects with no server status listener registered.
        connect(null);
    }

    @Override
    public void connect(OpcuaClientListener listener) throws OpcuaClientException, URISyntaxException {
        ensureConfigured();
        // Closes an open previous connection before the field is overwritten, so the old UaClient
        // is not left connected with nothing referring to it.
        if (client != null && client.isConnected()) {
            client.disconnect();
        }
        client = new UaClient(serverUrl);
        // The listener is attached to the new UaClient, so a listener given to an earlier connect
        // is not carried over.
        if (listener != null) {
            client.addServerStatusListener(internalListener(listener));
        }
        // Any mode other than NONE needs an application identity built from the configured
        // certificate, private key and password. Any failure while building it, including a null
        // applicationIdentityConfig, is wrapped as OpcuaClientException.
        if (securityMode != SecurityMode.NONE) {
            client.setSecurityMode(securityMode);
            try {
                client.setApplicationIdentity(Tools.createApplicationIdentity(applicationIdentityConfig.getCertificate(), applicationIdentityConfig.getPrivateKey(),
                        applicationIdentityConfig.getPassword()));
            } catch (Exception e) {
                throw new OpcuaClientException("Error creating application identity", e);
            }
        } else {
            client.setSecurityMode(SecurityMode.NONE);
        }

        try {
            // valueOf throws for an unknown or null mode name, as does trim on a null user name;
            // both are caught below and reported as a user identity error. Modes other than
            // UserName and Certificate get a null user identity.
            switch (UserTokenType.valueOf(userIdentityMode)) {
                case UserName:
                    client.setUserIdentity(new UserIdentity(userName.trim(), userPassword));
                    break;
                case Certificate:
                    client.setUserIdentity(Tools.createUserIdentity(userIdentityConfig.getCertificate(), userIdentityConfig.getPrivateKey(),
                            userIdentityConfig.getPassword()));
                    break;
                default:
                    client.setUserIdentity(null);
                    break;
            }
        } catch (Exception e) {
            throw new OpcuaClientException("Error creating user identity", e);
        }

        // Every setting is applied to the new UaClient before client.connect, so this session uses
        // them.
        client.setTimeout(timeout, TimeUnit.SECONDS);
        client.setAutoReconnect(autoReconnect);
        client.setStatusCheckInterval(statusCheckInterval, TimeUnit.SECONDS);
        client.setMaxResponseMessageSize(maxResponseMessageSize);
        client.setCertificateValidator(new DefaultCertificateValidator(new PkiDirectoryCertificateStore(pkiDirectory)));

        try {
            client.connect();
            // Caching the table right after connecting lets getNamespaceTable return this server's
            // table without another request.
            namespaceTable = client.getNamespaceTable();
        } catch (ServiceException e) {
            throw new OpcuaClientException("Couldn't connect to OPC UA server", e);
        }
    }

    /**
     * Adapts UaClient status callbacks to OpcuaClientListener, handing the listener this wrapper
     * instead of the raw UaClient.
     */
    private ServerStatusListener internalListener(OpcuaClientListener listener) {
        return new ServerStatusListener() {
            @Override
            public void onShutdown(UaClient uaClient, long secondsTillShutdown, LocalizedText localizedText) {
                listener.onShutdown(OpcuaClientImpl.this, secondsTillShutdown, localizedText);
            }

            @Override
            public void onStateChange(UaClient uaClient, ServerState oldState, ServerState newState) {
                // The table is refreshed before the listener is notified, so a listener reacting
                // to Running already sees the current namespace table.
                if (newState == ServerState.Running) {
                    namespaceTable = uaClient.getNamespaceTable();
                }
                listener.onStateChange(OpcuaClientImpl.this, oldState, newState);
            }

            @Override
            public void onStatusChange(UaClient uaClient, ServerStatusDataType serverStatusDataType) {
                listener.onStatusChange(OpcuaClientImpl.this, serverStatusDataType);
            }
        };
    }

    @Override
    public void disconnect() {
        log.info("Disconnecting client from server {}", serverUrl);
        if (client != null) {
            // Auto reconnect is switched off first so the client does not try to restore the
            // session it is being told to close. A later connect applies the configured
            // autoReconnect again to a new UaClient.
            client.setAutoReconnect(false);
            client.disconnect();
        }
    }

    @Override
    public boolean isConnected() {
        // Also false before the first connect.
        return client != null && client.isConnected();
    }

    @Override
    public void testConnection() throws OpcuaClientException {
        try {
            // Browsing the root folder serves as a server round trip to check liveness; both
            // service and status failures count as a failed test.
            client.getAddressSpace().browse(Identifiers.RootFolder);
        } catch (ServiceException | StatusException e) {
            throw new OpcuaClientException("Test connection failed", e);
        }
    }

    @Override
    public Optional<NodeId> getSessionId()  {
        // Returns empty when the client is not connected, has no session yet, or its session
        // reports a null id.
        if (client.isConnected()) {
            Session session = client.getSession();
            if (Objects.isNull(session)) {
                return Optional.empty();
            }
            return Optional.ofNullable(session.getSessionId());
        }
        return Optional.empty();
    }

    @Override
    public synchronized boolean reconnect() throws OpcuaClientException {
        try {
            boolean result = client.reconnect();
            if (result) {
                getNamespaceTable(true);
            }
            return result;
        } catch (ServiceException e) {
            throw new OpcuaClientException("Unable to reconnect", e);
        }
    }

    @Override
    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    @Override
    public NodeAttributes readAttributes(String nodeId) throws OpcuaClientException {
        return attributeReader.readAttributes(nodeId, client);
    }

    @Override
    public ReadResult read(ReadConfig readConfig) throws OpcuaClientException {
        return attributeReader.read(readConfig, client);
    }

    @Override
    public DataValue readValue(String nodeId, Double maxCacheAge) throws OpcuaClientException, OpcuaDataValueStatusException {
        return attributeReader.readValue(nodeId, maxCacheAge, client);
    }

    @Override
    public WriteResponse write(WriteData writeData) throws OpcuaClientException {
        return attributeWriter.write(writeData, client);
    }

    @Override
    public HistoricReadResult historyRead(DateTime dateFrom, DateTime dateTo, String nodeId, String indexRange,
                                          int maxValues, Optional<byte[]> continuationPoint) throws OpcuaClientException {
        // The reader takes continuationPoint before maxValues, the reverse of this method's
        // parameter order.
        return historyReader.historyRead(dateFrom, dateTo, nodeId, indexRange, continuationPoint, maxValues, client);
    }

    @Override
    public synchronized List<Node> scan(boolean quick) throws OpcuaClientException {
        // The scanner is looked up from the application context on each call rather than injected
        // once.
        OpcuaAddressSpaceScanner scanner = context.getBean(OpcuaAddressSpaceScanner.class);
        return scanner.scan(getClient(), quick);
    }

    @Override
    public MethodResponse call(MethodRequest request) throws OpcuaClientException {
        try {
            return methodCallExecutor.call(request, client);
        } catch (ServiceException e) {
            // Keeps the executor's message while changing the exception type.
            throw new OpcuaClientException(e.getMessage(), e);
        }
    }

    @Override
    public MethodDescription getMethodDescription(String nodeIdString) throws OpcuaClientException {
        try {
            return methodCallExecutor.getMethodDescription(nodeIdString, client);
        } catch (Exception e) {
            throw new OpcuaClientException(e.getMessage(), e);
        }
    }

    @Override
    public SubscriptionResult subscribe(SubscriptionConfig subscriptionConfig, OpcuaSubscriptionNotificationListener notificationListener) throws OpcuaClientException {
        // The subscription methods pass the UaClient created by the last connect, the same object
        // as the client field.
        return subscriber.subscribe(getClient(), subscriptionConfig, notificationListener);
    }

    @Override
    public void unsubscribe(UnsignedInteger subscriptionId) throws OpcuaClientException {
        subscriber.unsubscribe(getClient(), subscriptionId);
    }

    @Override
    public List<UnsignedInteger> addMonitoredItems(UnsignedInteger subscriptionId,
            List<MonitoredItemConfig> monitoredItemConfigs) throws OpcuaClientException {
        return subscriber.addMonitoredItems(getClient(), subscriptionId, monitoredItemConfigs);
    }

    @Override
    public void removeMonitoredDataItems(UnsignedInteger subscriptionId,
            List<UnsignedInteger> monitoredItemIds) throws OpcuaClientException {
        subscriber.removeMonitoredItems(getClient(), subscriptionId, monitoredItemIds);
    }

    @Override
    public NamespaceTable getNamespaceTable() {
        // Loaded lazily from the client only when nothing is cached; once set, it changes only
        // through connect, reconnect, a forced refresh or the Running callback.
        if (Objects.isNull(namespaceTable)) {
            namespaceTable = client.getNamespaceTable();
        }
        return namespaceTable;
    }

    @Override
    public NamespaceTable getNamespaceTable(boolean refresh) throws OpcuaClientException {
        // With refresh, the table is requested again from the server and cached; without it, this
        // behaves like the lazy getter.
        if (refresh) {
            try {
                namespaceTable = client.getNamespaceTable(true);
            } catch (ServiceException | StatusException e) {
                throw new OpcuaClientException("Unable to get namespace table", e);
            }
        }
        return getNamespaceTable();
    }

    public boolean doesNodeExist(String nodeId) {
        // Not part of the interface; it checks the node against the current client through the
        // address space reader.
        return addressSpaceReader.doesNodeExist(nodeId, client);
    }

    /**
     * Returns null before the first connect.
     */
    public UaClient getClient() {
        return client;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public IdentityConfig getApplicationIdentityConfig() {
        return applicationIdentityConfig;
    }

    public IdentityConfig getUserIdentityConfig() {
        return userIdentityConfig;
    }

    @Override
    public boolean isConfigured() {
        return configured;
    }
}
