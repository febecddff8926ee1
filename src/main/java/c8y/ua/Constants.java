package c8y.ua;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * Holds type, fragment and identity names as plain strings; changing a value changes the name
 * itself, not only the Java identifier.
 */
public final class Constants {
    /* OPC UA Device Agent */
    // Fragment of the gateway-mo
    public static final String GATEWAY_MO_TYPE = "c8y_OPCUA_Device_Agent";
    // Statically defined supported operations
    public static final String SUPPORTED_OPERATIONS_OPCUA = "c8y_OpcuaConfiguration";

    /* OPC UA Server */
    public static final String OPCUA_SERVER = "c8y_OpcuaServer";
    // The ID of the OPC UA server adapter
    public static final String OPCUA_SERVER_ID = "c8y_OpcuaServerId";
    // Specific node allowing to store OPC UA SDK specific configuration on it
    public static final String SERVER_CONFIG = "c8y_ua_ClientConfig";

    /* OPC UA Node */
    // The address space in the cloud consists of managed objects of this type
    public static final String ADDRESS_SPACE_MO_TYPE = "c8y_OpcuaNode";
    // A node ID as unique external ID of a managed object of the above type
    public static final String ADDRESS_SPACE_NODE_ID_IDENTITY_TYPE = "c8y_OpcuaNodeId";

    /* OPC UA Security Settings */
    // The alias of the certificate that can be uploaded to the trust store of a connected OPC UA server
    public static final String USER_CERTIFICATE_ALIAS = "opcuauser";

    // UA device agent specific fragments
    public static final String TARGET_CONNECTION_STATE_ENABLED = "enabled";
    /**
     * Lowercase values; a differently cased string would not be equal to these.
     */
    public static final String TARGET_CONNECTION_STATE_DISABLED = "disabled";

    /* OPC UA Source Device Type */
    public static final String OPCUA_DEVICE_TYPE = "c8y_OpcuaDeviceType";
    public static final String OPCUA_SOURCE_DEVICE = "c8y_OpcuaDevice";
    /**
     * Ends with an underscore so the prefix stays separated from whatever is appended to it.
     */
    public static final String NODE_ID_FRAGMENT_PREFIX = "c8y_ua_SourceNodeId_";
    public static final String ABSOLUTE_PATHS = "c8y_ua_AbsolutePaths";
    public static final String ANCESTOR_NODE_IDS = "c8y_ua_Ancestors";
    public static final String BROWSE_NAME_FRAGMENT = "c8y_ua_BrowseName";
    public static final String DISPLAY_NAME_FRAGMENT = "c8y_ua_DisplayName";
    public static final String OPCUA_NODE_ID = "c8y_ua_NodeId";
    public static final String OPCUA_NODE = "c8y_ua_Node";
    public static final String OPCUA_NAMESPACE_TABLE = "c8y_ua_NamespaceTable";

    public static final String HISTORIC_DATA_MO_TYPE = "c8y_ua_HistoricData";

    // ALARM
    public static final String QUEUE_MONITORING_ALARM_TYPE_PREFIX = "c8y_ua_GatewayQueueGrowth_"; // + queue size
    // OPC UA gateway crashed
    public static final String GATEWAY_CRASH_ALARM_TYPE = "c8y_ua_GatewayCrash";


    public static final String UA_GATEWAY_STARTED_EVENT_TYPE = "c8y_ua_GatewayStarted";
    public static final String UA_SERVER_CONNECTED_EVENT_TYPE = "c8y_ua_ServerConnected";
    public static final String UA_SERVER_DISCONNECTED_EVENT_TYPE = "c8y_ua_ServerDisconnected";
    public static final String UA_SERVER_CONNECTION_ESTABLISHED_EVENT_TYPE = "c8y_ua_ConnectionEstablished";
    public static final String UA_SERVER_CONNECTION_FAILED_TYPE = "c8y_ua_ServerConnectionFailed";

    /**
     * Alarm types, kept apart from the event types above.
     */
    public static final String UA_SERVER_CONNECTION_DROP_ALARM_TYPE = "c8y_ua_ConnectionDropped";
    public static final String SERVER_SUBSCRIPTION_ERROR_ALARM = "c8y_ua_ServerSubscriptionAlarm";
    public static final String UPDATE_SUBSCRIPTION_FAILED_ALARM_TYPE = "c8y_ua_SubscriptionUpdateFailed";

    // datavalue abnormal alarms
    public static final String DATAVALUE_ABNORMAL_ALARM_TYPE_PREFIX = "c8y_ua_DataValueAbnormal_";
    /**
     * Unlike the abnormal-alarm prefix above, this is a complete fragment name and is used as is.
     */
    public static final String DATAVALUE_ABNORMAL_ALARM_LIST_FRAGMENT = "c8y_ua_DataValueAbnormalAlarms";

    /**
     * Event types for applying and removing a device type.
     */
    public static final String DEVICE_TYPE_APPLIED_EVENT = "c8y_ua_DeviceTypeApplied";
    public static final String DEVICE_TYPE_UNAPPLIED_EVENT = "c8y_ua_DeviceTypeUnapplied";
    /**
     * Entries are bare scheme names without "://", and the set is immutable, so supporting another
     * scheme means editing this line.
     */
    public static final Set<String> VALID_OPCUA_SERVER_URL_PREFIXES = ImmutableSet.of("opc.tcp", "http", "https");

}
