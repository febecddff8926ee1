/*
 * Declares an OPC UA client covering configuration, the connection lifecycle, attribute and value
 * reads, history reads, writes, address-space scans, method calls, subscriptions with monitored
 * items and the namespace table. Most reads and lookups address nodes by a string node id, while
 * subscriptions and monitored items are addressed by UnsignedInteger ids. The id list that
 * addMonitoredItems returns has the same element type that removeMonitoredDataItems takes for a
 * subscription id.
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

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Optional;

import org.joda.time.DateTime;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.common.NamespaceTable;
import org.opcfoundation.ua.core.NodeAttributes;
import org.opcfoundation.ua.core.WriteResponse;
import org.opcfoundation.ua.transport.security.SecurityMode;

public interface OpcuaClient {
    /**
     * This overload takes a user name and password. The next one takes a user identity
     * certificate instead of them.
     */
    void configure(String serverUrl, SecurityMode securityMode, String userIdentityMode, String userName,
                   String userPassword, IdentityConfig applicationIdentityConfig, Long timeout, Long statusCheckInterval,
                   boolean autoReconnect, Integer maxResponseMessageSize);
    /**
     * The timeout, statusCheckInterval and maxResponseMessageSize are boxed, so callers can pass
     * null here and in the overload above.
     */
    void configure(String serverUrl, SecurityMode securityMode, String userIdentityMode, IdentityConfig applicationIdentityConfig, IdentityConfig userIdentityConfig,
                   Long timeout, Long statusCheckInterval, boolean autoReconnect, Integer maxResponseMessageSize);
    /**
     * Lets the user password be set or read apart from the configure overload that takes it.
     */
    void setUserPassword(String userPassword);
    String getUserPassword();
    /**
     * The second overload also hands over an OpcuaClientListener; both declare the same checked
     * exceptions.
     */
    void connect() throws OpcuaClientException, URISyntaxException, IOException;
    void connect(OpcuaClientListener opcuaClientListener) throws OpcuaClientException, URISyntaxException, IOException;
    void disconnect();
    boolean isConnected();
    Optional<NodeId> getSessionId();
    /**
     * Unlike connect, reconnect reports its outcome as a boolean and declares only
     * OpcuaClientException.
     */
    boolean reconnect() throws OpcuaClientException;
    boolean isAutoReconnect();
    NodeAttributes readAttributes(String nodeId) throws OpcuaClientException;
    ReadResult read(ReadConfig readConfig) throws OpcuaClientException;
    /**
     * maxAge is a boxed Double, so callers can pass null; besides OpcuaClientException this may
     * throw OpcuaDataValueStatusException, kept apart from general client failures.
     */
    DataValue readValue(String nodeId, Double maxAge) throws OpcuaClientException, OpcuaDataValueStatusException;
    /**
     * The window runs from dateFrom to dateTo with at most maxValues per call; in OPC UA history
     * reads a continuation point lets a later call resume where an earlier one stopped, so it is
     * optional here.
     */
    HistoricReadResult historyRead(DateTime dateFrom, DateTime dateTo, String nodeId, String indexRange, int maxValues, Optional<byte[]> continuationPoint) throws OpcuaClientException;
    WriteResponse write(WriteData writeData) throws OpcuaClientException;
    void testConnection() throws OpcuaClientException;
    List<Node> scan(boolean quick) throws OpcuaClientException;
    MethodResponse call(MethodRequest methodRequest) throws OpcuaClientException;
    MethodDescription getMethodDescription(String nodeId) throws OpcuaClientException;
    SubscriptionResult subscribe(SubscriptionConfig subscriptionConfig, OpcuaSubscriptionNotificationListener subscriptionNotificationListener) throws OpcuaClientException;
    void unsubscribe(UnsignedInteger subscriptionId) throws OpcuaClientException;
    /**
     * Takes one MonitoredItemConfig per item to add under the given subscription id and returns a
     * list of UnsignedInteger ids.
     */
    List<UnsignedInteger> addMonitoredItems(UnsignedInteger subscriptionId,
                                            List<MonitoredItemConfig> configs) throws OpcuaClientException;
    void removeMonitoredDataItems(UnsignedInteger subscriptionId, List<UnsignedInteger> monitoredItemIds) throws OpcuaClientException;
    /**
     * Only the overload with forceRefresh declares OpcuaClientException; the no-argument one
     * declares none.
     */
    NamespaceTable getNamespaceTable();
    NamespaceTable getNamespaceTable(boolean forceRefresh) throws OpcuaClientException;
    /**
     * True once one of the configure methods has run.
     */
    boolean isConfigured();
    /**
     * Answers with a plain boolean and declares no checked exception, unlike the other node
     * lookups.
     */
    boolean doesNodeExist(String nodeId);
}
