/*
 * Keeps the setters' values and applies them only in connect. connect picks the discovered
 * endpoint that matches the security mode, points it at the host and port of the server URL,
 * connects a Milo client, and starts one thread that reads the server status at the check interval
 * and tells the listeners. A session listener keeps the connected flag in step and, without
 * auto-reconnect, drops the client when the session ends. The services use the client that connect
 * built, so connect must run first. Most of them wait in await for at most the timeout, and a
 * failure or timeout there becomes a ServiceException.
 */
package com.prosysopc.ua.client;

import com.prosysopc.ua.ApplicationIdentity;
import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.UserIdentity;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.sdk.client.SessionActivityListener;
import org.eclipse.milo.opcua.sdk.client.api.UaSession;
import org.eclipse.milo.opcua.sdk.client.api.config.OpcUaClientConfig;
import org.eclipse.milo.opcua.sdk.client.api.config.OpcUaClientConfigBuilder;
import org.eclipse.milo.opcua.sdk.client.api.identity.AnonymousProvider;
import org.eclipse.milo.opcua.sdk.client.api.subscriptions.UaMonitoredItem;
import org.eclipse.milo.opcua.sdk.client.api.subscriptions.UaSubscription;
import org.eclipse.milo.opcua.stack.client.DiscoveryClient;
import org.eclipse.milo.opcua.stack.client.security.ClientCertificateValidator;
import org.eclipse.milo.opcua.stack.core.AttributeId;
import org.eclipse.milo.opcua.stack.core.Identifiers;
import org.eclipse.milo.opcua.stack.core.UaException;
import org.eclipse.milo.opcua.stack.core.types.builtin.ByteString;
import org.eclipse.milo.opcua.stack.core.types.builtin.DateTime;
import org.eclipse.milo.opcua.stack.core.types.builtin.ExtensionObject;
import org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UByte;
import org.eclipse.milo.opcua.stack.core.types.enumerated.TimestampsToReturn;
import org.eclipse.milo.opcua.stack.core.types.structured.CallMethodResult;
import org.eclipse.milo.opcua.stack.core.types.structured.EndpointDescription;
import org.eclipse.milo.opcua.stack.core.types.structured.HistoryData;
import org.eclipse.milo.opcua.stack.core.types.structured.HistoryReadValueId;
import org.eclipse.milo.opcua.stack.core.types.structured.MonitoredItemCreateRequest;
import org.eclipse.milo.opcua.stack.core.types.structured.MonitoringParameters;
import org.eclipse.milo.opcua.stack.core.types.structured.ReadRawModifiedDetails;
import org.eclipse.milo.opcua.stack.core.types.structured.WriteValue;
import org.eclipse.milo.opcua.stack.core.util.EndpointUtil;
import org.opcfoundation.ua.application.Session;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.LocalizedText;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.builtintypes.Variant;
import org.opcfoundation.ua.common.NamespaceTable;
import org.opcfoundation.ua.core.CallMethodRequest;
import org.opcfoundation.ua.core.CallResponse;
import org.opcfoundation.ua.core.HistoryReadResult;
import org.opcfoundation.ua.core.MonitoringMode;
import org.opcfoundation.ua.core.ReadResponse;
import org.opcfoundation.ua.core.ReadValueId;
import org.opcfoundation.ua.core.ResponseHeader;
import org.opcfoundation.ua.core.ServerState;
import org.opcfoundation.ua.core.ServerStatusDataType;
import org.opcfoundation.ua.transport.security.SecurityMode;

import static org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned.uint;

/**
 * Stand-in for the OPC UA SDK's type of the same name, which no registry serves; it hands on to Eclipse Milo.
 * A client of one OPC UA server: its connection settings, the session, and the services that the
 * project's code uses.
 */
public class UaClient {

    private final URI serverUri;
    private final String serverUrl;
    private final AddressSpace addressSpace = new AddressSpace(this);
    private final List<ServerStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final Map<UnsignedInteger, UaSubscription> subscriptions = new ConcurrentHashMap<>();
    private SecurityMode securityMode = SecurityMode.NONE;
    private ApplicationIdentity applicationIdentity;
    private UserIdentity userIdentity;
    private ClientCertificateValidator certificateValidator;
    private long timeoutMillis = 10_000;
    private long statusCheckMillis = 3_000;
    private int maxResponseMessageSize;
    private volatile boolean autoReconnect = true;
    private volatile boolean connected;
    private volatile ServerState serverState;
    private OpcUaClient milo;
    private ScheduledExecutorService statusCheck;

    public UaClient(String serverUrl) throws URISyntaxException {
        this.serverUri = new URI(serverUrl);
        this.serverUrl = serverUrl;
    }

    public void addServerStatusListener(ServerStatusListener listener) {
        statusListeners.add(listener);
    }

    public void setSecurityMode(SecurityMode securityMode) {
        this.securityMode = securityMode;
    }

    public void setApplicationIdentity(ApplicationIdentity applicationIdentity) {
        this.applicationIdentity = applicationIdentity;
    }

    /**
     * Null signs in anonymously.
     */
    public void setUserIdentity(UserIdentity userIdentity) {
        this.userIdentity = userIdentity;
    }

    public void setTimeout(long timeout, TimeUnit unit) {
        this.timeoutMillis = unit.toMillis(timeout);
    }

    /**
     * Without auto-reconnect, a lost session ends the connection.
     */
    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void setStatusCheckInterval(long interval, TimeUnit unit) {
        this.statusCheckMillis = unit.toMillis(interval);
    }

    public void setMaxResponseMessageSize(int maxResponseMessageSize) {
        this.maxResponseMessageSize = maxResponseMessageSize;
    }

    public void setCertificateValidator(ClientCertificateValidator certificateValidator) {
        this.certificateValidator = certificateValidator;
    }

    /**
     * Opens a session on the server's endpoint of this client's security mode, at the host and port
     * of the server URL.
     */
    public synchronized void connect() throws ServiceException {
        try {
            EndpointDescription endpoint = await(DiscoveryClient.getEndpoints(serverUrl), "Endpoint discovery").stream()
                    .filter(e -> securityMode.getPolicy().getUri().equals(e.getSecurityPolicyUri())
                            && securityMode.getMessageMode() == e.getSecurityMode())
                    .findFirst()
                    .orElseThrow(() -> new ServiceException("The server has no endpoint for " + securityMode, null));
            OpcUaClientConfigBuilder config = OpcUaClientConfig.builder()
                    .setEndpoint(EndpointUtil.updateUrl(endpoint, serverUri.getHost(), serverUri.getPort()))
                    .setApplicationName(org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText.english("Selvavel OPC UA client"))
                    .setIdentityProvider(userIdentity == null ? new AnonymousProvider() : userIdentity.getProvider())
                    .setRequestTimeout(uint(timeoutMillis))
                    .setConnectTimeout(uint(timeoutMillis));
            if (maxResponseMessageSize > 0) {
                config.setMaxResponseMessageSize(uint(maxResponseMessageSize));
            }
            if (certificateValidator != null) {
                config.setCertificateValidator(certificateValidator);
            }
            if (applicationIdentity != null) {
                config.setApplicationUri(applicationIdentity.getApplicationUri())
                        .setCertificate(applicationIdentity.getCertificate())
                        .setKeyPair(applicationIdentity.getKeyPair());
            }
            milo = OpcUaClient.create(config.build());
            milo.addSessionActivityListener(new SessionActivityListener() {
                @Override
                public void onSessionActive(UaSession session) {
                    connected = true;
                }

                @Override
                public void onSessionInactive(UaSession session) {
                    connected = false;
                    if (!autoReconnect) {
                        milo.disconnect();
                    }
                }
            });
            try {
                await(milo.connect(), "Connect");
            } catch (ServiceException e) {
                milo.disconnect();
                throw e;
            }
            connected = true;
            statusCheck = Executors.newSingleThreadScheduledExecutor();
            statusCheck.scheduleWithFixedDelay(this::checkStatus, 0, statusCheckMillis, TimeUnit.MILLISECONDS);
        } catch (UaException e) {
            throw new ServiceException("Connect failed: " + e.getMessage(), e);
        }
    }

    public synchronized void disconnect() {
        if (statusCheck != null) {
            statusCheck.shutdownNow();
        }
        if (milo != null) {
            milo.disconnect().join();
        }
        connected = false;
    }

    /**
     * Opens a new session on the server.
     */
    public synchronized boolean reconnect() throws ServiceException {
        if (milo == null) {
            connect();
            return true;
        }
        milo.disconnect().join();
        await(milo.connect(), "Reconnect");
        connected = true;
        return true;
    }

    public boolean isConnected() {
        return milo != null && connected;
    }

    public Session getSession() {
        UaSession session = milo == null ? null : milo.getSession().getNow(null);
        return session == null ? null : new Session(new NodeId(session.getSessionId()));
    }

    public NamespaceTable getNamespaceTable() {
        return new NamespaceTable(milo.getNamespaceTable().toArray());
    }

    /**
     * With refresh, the table is read from the server again.
     */
    public NamespaceTable getNamespaceTable(boolean refresh) throws ServiceException, StatusException {
        if (refresh) {
            await(milo.readNamespaceTableAsync(), "Reading the namespace table");
        }
        return getNamespaceTable();
    }

    public AddressSpace getAddressSpace() {
        return addressSpace;
    }

    /**
     * A null maxAge reads current values; a null timestampsToReturn returns both timestamps.
     */
    public ReadResponse read(Double maxAge, org.opcfoundation.ua.core.TimestampsToReturn timestampsToReturn, ReadValueId... readValueIds)
            throws ServiceException {
        List<org.eclipse.milo.opcua.stack.core.types.structured.ReadValueId> ids = Arrays.stream(readValueIds)
                .map(id -> new org.eclipse.milo.opcua.stack.core.types.structured.ReadValueId(id.getNodeId().toMilo(),
                        id.getAttributeId().toMilo(), id.getIndexRange(), QualifiedName.NULL_VALUE))
                .collect(Collectors.toList());
        TimestampsToReturn timestamps = timestampsToReturn == null ? TimestampsToReturn.Both : TimestampsToReturn.valueOf(timestampsToReturn.name());
        org.eclipse.milo.opcua.stack.core.types.builtin.DataValue[] values =
                await(milo.read(maxAge == null ? 0 : maxAge, timestamps, ids), "Read").getResults();
        return new ReadResponse(Arrays.stream(values).map(this::fromMilo).toArray(DataValue[]::new));
    }

    /**
     * The value of the node's Value attribute, whatever its status.
     */
    public DataValue readValue(NodeId nodeId, Double maxAge) throws ServiceException, StatusException {
        return fromMilo(await(milo.readValue(maxAge == null ? 0 : maxAge, TimestampsToReturn.Both, nodeId.toMilo()), "Read"));
    }

    public StatusCode write(NodeId nodeId, UnsignedInteger attributeId, Variant value) throws ServiceException {
        WriteValue writeValue = new WriteValue(nodeId.toMilo(), attributeId.toMilo(), null,
                org.eclipse.milo.opcua.stack.core.types.builtin.DataValue.valueOnly(
                        new org.eclipse.milo.opcua.stack.core.types.builtin.Variant(toMilo(value.getValue()))));
        return new StatusCode(await(milo.write(List.of(writeValue)), "Write").getResults()[0].getValue());
    }

    public CallResponse call(CallMethodRequest[] requests) throws ServiceException {
        List<org.eclipse.milo.opcua.stack.core.types.structured.CallMethodRequest> calls = Arrays.stream(requests)
                .map(r -> new org.eclipse.milo.opcua.stack.core.types.structured.CallMethodRequest(r.getObjectId().toMilo(),
                        r.getMethodId().toMilo(), Arrays.stream(r.getInputArguments())
                        .map(v -> new org.eclipse.milo.opcua.stack.core.types.builtin.Variant(toMilo(v.getValue())))
                        .toArray(org.eclipse.milo.opcua.stack.core.types.builtin.Variant[]::new)))
                .collect(Collectors.toList());
        org.eclipse.milo.opcua.stack.core.types.structured.CallResponse response = await(milo.call(calls), "Call");
        return new CallResponse(new ResponseHeader(new StatusCode(response.getResponseHeader().getServiceResult().getValue())),
                Arrays.stream(response.getResults()).map(this::fromMilo).toArray(org.opcfoundation.ua.core.CallMethodResult[]::new));
    }

    /**
     * The stored values of a node between two times, at most maxValues of them (0 for all); a
     * continuation point goes on where an earlier read stopped.
     */
    public HistoryReadResult historyReadRaw(NodeId nodeId, Date from, Date to, String indexRange, int maxValues,
            byte[] continuationPoint) throws ServiceException {
        ReadRawModifiedDetails details = new ReadRawModifiedDetails(false, new DateTime(from), new DateTime(to), uint(maxValues), true);
        HistoryReadValueId id = new HistoryReadValueId(nodeId.toMilo(), indexRange, QualifiedName.NULL_VALUE,
                continuationPoint == null ? ByteString.NULL_VALUE : ByteString.of(continuationPoint));
        org.eclipse.milo.opcua.stack.core.types.structured.HistoryReadResult result = await(milo.historyRead(
                details, TimestampsToReturn.Both, false, List.of(id)), "History read")
                .getResults()[0];
        DataValue[] values = new DataValue[0];
        if (result.getStatusCode().isGood() && result.getHistoryData() != null) {
            HistoryData data = (HistoryData) result.getHistoryData().decode(milo.getStaticSerializationContext());
            values = Arrays.stream(data.getDataValues()).map(this::fromMilo).toArray(DataValue[]::new);
        }
        ByteString next = result.getContinuationPoint();
        return new HistoryReadResult(new StatusCode(result.getStatusCode().getValue()),
                next == null || next.isNull() ? null : next.bytesOrEmpty(), values);
    }

    public UnsignedInteger createSubscription(double publishingIntervalMillis, long lifetimeCount, long keepAliveCount)
            throws ServiceException {
        UaSubscription subscription = await(milo.getSubscriptionManager().createSubscription(publishingIntervalMillis,
                uint(lifetimeCount), uint(keepAliveCount), uint(0), true, UByte.MIN), "Create subscription");
        UnsignedInteger id = new UnsignedInteger(subscription.getSubscriptionId().longValue());
        subscriptions.put(id, subscription);
        return id;
    }

    /**
     * Monitors the Value attribute of a node; each value reported goes to onValue with the item's id.
     */
    public UnsignedInteger createMonitoredItem(UnsignedInteger subscriptionId, NodeId nodeId, MonitoringMode mode,
            double samplingIntervalMillis, int queueSize, boolean discardOldest, BiConsumer<UnsignedInteger, DataValue> onValue) throws ServiceException {
        UaSubscription subscription = subscription(subscriptionId);
        MonitoredItemCreateRequest request = new MonitoredItemCreateRequest(
                new org.eclipse.milo.opcua.stack.core.types.structured.ReadValueId(nodeId.toMilo(), AttributeId.Value.uid(), null, QualifiedName.NULL_VALUE),
                org.eclipse.milo.opcua.stack.core.types.enumerated.MonitoringMode.valueOf(mode.name()),
                new MonitoringParameters(subscription.nextClientHandle(), samplingIntervalMillis, null, uint(queueSize), discardOldest));
        UaMonitoredItem item = await(subscription.createMonitoredItems(TimestampsToReturn.Both, List.of(request),
                (created, index) -> created.setValueConsumer(value -> onValue.accept(
                        new UnsignedInteger(created.getMonitoredItemId().longValue()), fromMilo(value)))), "Create monitored item").get(0);
        if (item.getStatusCode().isBad()) {
            throw new ServiceException("Monitoring " + nodeId + " failed: " + item.getStatusCode(), null);
        }
        return new UnsignedInteger(item.getMonitoredItemId().longValue());
    }

    public void deleteMonitoredItems(UnsignedInteger subscriptionId, List<UnsignedInteger> monitoredItemIds) throws ServiceException {
        UaSubscription subscription = subscription(subscriptionId);
        List<UaMonitoredItem> items = subscription.getMonitoredItems().stream()
                .filter(item -> monitoredItemIds.contains(new UnsignedInteger(item.getMonitoredItemId().longValue())))
                .collect(Collectors.toList());
        await(subscription.deleteMonitoredItems(items), "Delete monitored items");
    }

    public void deleteSubscription(UnsignedInteger subscriptionId) throws ServiceException {
        subscription(subscriptionId);
        await(milo.getSubscriptionManager().deleteSubscription(subscriptionId.toMilo()), "Delete subscription");
        subscriptions.remove(subscriptionId);
    }

    private UaSubscription subscription(UnsignedInteger subscriptionId) throws ServiceException {
        UaSubscription subscription = subscriptions.get(subscriptionId);
        if (subscription == null) {
            throw new ServiceException("No subscription " + subscriptionId, null);
        }
        return subscription;
    }

    /**
     * Reads the server status and tells the listeners; a server that cannot be read is in
     * CommunicationFault.
     */
    private void checkStatus() {
        ServerStatusDataType status = null;
        ServerState state;
        try {
            status = toStatus();
            state = status.getState();
        } catch (Exception e) {
            state = ServerState.CommunicationFault;
        }
        ServerState old = serverState;
        serverState = state;
        for (ServerStatusListener listener : statusListeners) {
            if (status != null) {
                listener.onStatusChange(this, status);
                if (status.getSecondsTillShutdown() > 0) {
                    listener.onShutdown(this, status.getSecondsTillShutdown(), status.getShutdownReason());
                }
            }
            if (old != state) {
                listener.onStateChange(this, old, state);
            }
        }
    }

    private ServerStatusDataType toStatus() throws Exception {
        Object value = milo.readValue(0, TimestampsToReturn.Neither, Identifiers.Server_ServerStatus)
                .get(timeoutMillis, TimeUnit.MILLISECONDS).getValue().getValue();
        org.eclipse.milo.opcua.stack.core.types.structured.ServerStatusDataType status =
                (org.eclipse.milo.opcua.stack.core.types.structured.ServerStatusDataType) ((ExtensionObject) value)
                        .decode(milo.getStaticSerializationContext());
        return new ServerStatusDataType(ServerState.valueOf(status.getState().name()), status.getCurrentTime().getJavaDate(),
                status.getSecondsTillShutdown().longValue(),
                status.getShutdownReason() == null ? null : new LocalizedText(status.getShutdownReason().getText(), status.getShutdownReason().getLocale()));
    }

    <T> T await(CompletableFuture<T> future, String what) throws ServiceException {
        try {
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw new ServiceException(what + " failed: " + e.getCause().getMessage(), e.getCause());
        } catch (TimeoutException e) {
            throw new ServiceException(what + " timed out", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ServiceException(what + " interrupted", e);
        }
    }

    OpcUaClient milo() {
        return milo;
    }

    DataValue fromMilo(org.eclipse.milo.opcua.stack.core.types.builtin.DataValue value) {
        return new DataValue(new Variant(Values.fromMilo(value.getValue().getValue(), milo)),
                new StatusCode(value.getStatusCode() == null ? 0 : value.getStatusCode().getValue()),
                value.getSourceTime() == null ? null : value.getSourceTime().getJavaDate());
    }

    private org.opcfoundation.ua.core.CallMethodResult fromMilo(CallMethodResult result) {
        org.eclipse.milo.opcua.stack.core.types.builtin.Variant[] outputs = result.getOutputArguments() == null
                ? new org.eclipse.milo.opcua.stack.core.types.builtin.Variant[0] : result.getOutputArguments();
        return new org.opcfoundation.ua.core.CallMethodResult(new StatusCode(result.getStatusCode().getValue()),
                Arrays.stream(outputs).map(v -> new Variant(Values.fromMilo(v.getValue(), milo))).toArray(Variant[]::new));
    }

    private static Object toMilo(Object value) {
        return Values.toMilo(value);
    }
}
