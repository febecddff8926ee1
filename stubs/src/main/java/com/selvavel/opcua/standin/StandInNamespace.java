/*
 * The constructor registers the subscription model and two lifecycle tasks: a startup task that
 * builds the nodes, seeds ten Temperature values one minute apart and starts the Counter ticker,
 * and a shutdown task that stops that ticker. The ticker exists only after the startup task has
 * run, so startup must come before shutdown.
 */
package com.selvavel.opcua.standin;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.milo.opcua.sdk.core.AccessLevel;
import org.eclipse.milo.opcua.sdk.core.Reference;
import org.eclipse.milo.opcua.sdk.server.OpcUaServer;
import org.eclipse.milo.opcua.sdk.server.api.DataItem;
import org.eclipse.milo.opcua.sdk.server.api.ManagedNamespaceWithLifecycle;
import org.eclipse.milo.opcua.sdk.server.api.MonitoredItem;
import org.eclipse.milo.opcua.sdk.server.api.methods.AbstractMethodInvocationHandler;
import org.eclipse.milo.opcua.sdk.server.nodes.UaFolderNode;
import org.eclipse.milo.opcua.sdk.server.nodes.UaMethodNode;
import org.eclipse.milo.opcua.sdk.server.nodes.UaObjectNode;
import org.eclipse.milo.opcua.sdk.server.nodes.UaVariableNode;
import org.eclipse.milo.opcua.sdk.server.util.SubscriptionModel;
import org.eclipse.milo.opcua.stack.core.Identifiers;
import org.eclipse.milo.opcua.stack.core.StatusCodes;
import org.eclipse.milo.opcua.stack.core.types.builtin.ByteString;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.DateTime;
import org.eclipse.milo.opcua.stack.core.types.builtin.ExtensionObject;
import org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText;
import org.eclipse.milo.opcua.stack.core.types.builtin.NodeId;
import org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.eclipse.milo.opcua.stack.core.types.enumerated.TimestampsToReturn;
import org.eclipse.milo.opcua.stack.core.types.structured.Argument;
import org.eclipse.milo.opcua.stack.core.types.structured.HistoryData;
import org.eclipse.milo.opcua.stack.core.types.structured.HistoryReadDetails;
import org.eclipse.milo.opcua.stack.core.types.structured.HistoryReadResult;
import org.eclipse.milo.opcua.stack.core.types.structured.HistoryReadValueId;
import org.eclipse.milo.opcua.stack.core.types.structured.ReadRawModifiedDetails;

/**
 * The nodes of the stand-in OPC UA server, in a folder "Plant" under Objects: a writable Setpoint,
 * a Counter that rises every 100 ms, a Broken sensor whose value has a bad status, a Temperature
 * whose stored values a history read answers from, and a Calculator object whose method Add sums
 * its two inputs. Node ids are "ns=INDEX;s=Plant.NAME".
 */
public class StandInNamespace extends ManagedNamespaceWithLifecycle {

    public static final String NAMESPACE_URI = "urn:selvavel:opcua:stand-in";

    private final SubscriptionModel subscriptionModel;
    private final NavigableMap<Long, Double> temperatureHistory = new TreeMap<>();
    private final AtomicInteger counterValue = new AtomicInteger();
    private ScheduledExecutorService ticker;
    private UaVariableNode temperature;

    StandInNamespace(OpcUaServer server) {
        super(server, NAMESPACE_URI);
        subscriptionModel = new SubscriptionModel(server, this);
        getLifecycleManager().addLifecycle(subscriptionModel);
        getLifecycleManager().addStartupTask(this::addNodes);
        getLifecycleManager().addShutdownTask(() -> ticker.shutdownNow());
    }

    private void addNodes() {
        UaFolderNode plant = new UaFolderNode(getNodeContext(), newNodeId("Plant"), newQualifiedName("Plant"), LocalizedText.english("Plant"));
        getNodeManager().addNode(plant);
        plant.addReference(new Reference(plant.getNodeId(), Identifiers.Organizes, Identifiers.ObjectsFolder.expanded(), false));

        add(plant, variable("Setpoint", Identifiers.Double, new DataValue(new Variant(20.0)), AccessLevel.READ_WRITE));
        UaVariableNode counter = add(plant, variable("Counter", Identifiers.Int32, new DataValue(new Variant(0)), AccessLevel.READ_ONLY));
        add(plant, variable("Broken", Identifiers.Double,
                new DataValue(new Variant(0.0), new StatusCode(StatusCodes.Bad_SensorFailure)), AccessLevel.READ_ONLY));

        long now = System.currentTimeMillis();
        for (int minute = 10; minute >= 1; minute--) {
            temperatureHistory.put(now - minute * 60_000L, 20.0 + minute / 2.0);
        }
        temperature = add(plant, variable("Temperature", Identifiers.Double,
                historic(temperatureHistory.lastEntry()), Set.of(AccessLevel.CurrentRead, AccessLevel.HistoryRead)));
        temperature.setHistorizing(true);

        UaObjectNode calculator = new UaObjectNode(getNodeContext(), newNodeId("Plant.Calculator"), newQualifiedName("Calculator"),
                LocalizedText.english("Calculator"));
        getNodeManager().addNode(calculator);
        plant.addOrganizes(calculator);
        UaMethodNode addMethod = UaMethodNode.builder(getNodeContext()).setNodeId(newNodeId("Plant.Calculator.Add"))
                .setBrowseName(newQualifiedName("Add")).setDisplayName(LocalizedText.english("Add"))
                .setDescription(LocalizedText.english("Adds two numbers")).build();
        AddMethod handler = new AddMethod(addMethod);
        addMethod.setInputArguments(handler.getInputArguments());
        addMethod.setOutputArguments(handler.getOutputArguments());
        addMethod.setInvocationHandler(handler);
        getNodeManager().addNode(addMethod);
        calculator.addComponent(addMethod);

        ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(() -> counter.setValue(new DataValue(new Variant(counterValue.incrementAndGet()))),
                100, 100, TimeUnit.MILLISECONDS);
    }

    private UaVariableNode variable(String name, NodeId dataType, DataValue value, Set<AccessLevel> accessLevel) {
        return UaVariableNode.builder(getNodeContext()).setNodeId(newNodeId("Plant." + name))
                .setBrowseName(newQualifiedName(name)).setDisplayName(LocalizedText.english(name))
                .setDataType(dataType).setTypeDefinition(Identifiers.BaseDataVariableType)
                .setAccessLevel(accessLevel).setUserAccessLevel(accessLevel).setValue(value).build();
    }

    private UaVariableNode add(UaFolderNode folder, UaVariableNode node) {
        getNodeManager().addNode(node);
        folder.addOrganizes(node);
        return node;
    }

    private static DataValue historic(Map.Entry<Long, Double> entry) {
        DateTime time = new DateTime(new Date(entry.getKey()));
        return new DataValue(new Variant(entry.getValue()), StatusCode.GOOD, time, time);
    }

    /**
     * Raw reads of Temperature between two times, numValuesPerNode at a time (0 for all); the
     * continuation point holds the time of the next stored value.
     */
    @Override
    public void historyRead(HistoryReadContext context, HistoryReadDetails details, TimestampsToReturn timestamps,
            List<HistoryReadValueId> ids) {
        List<HistoryReadResult> results = new ArrayList<>();
        for (HistoryReadValueId id : ids) {
            if (!(details instanceof ReadRawModifiedDetails) || !id.getNodeId().equals(temperature.getNodeId())) {
                results.add(new HistoryReadResult(new StatusCode(StatusCodes.Bad_HistoryOperationUnsupported), null, null));
                continue;
            }
            ReadRawModifiedDetails raw = (ReadRawModifiedDetails) details;
            ByteString point = id.getContinuationPoint();
            long from = point == null || point.isNull() ? raw.getStartTime().getJavaTime() : ByteBuffer.wrap(point.bytesOrEmpty()).getLong();
            int max = raw.getNumValuesPerNode().intValue();
            List<DataValue> values = new ArrayList<>();
            ByteString next = null;
            for (Map.Entry<Long, Double> entry : temperatureHistory.subMap(from, true, raw.getEndTime().getJavaTime(), true).entrySet()) {
                if (max > 0 && values.size() == max) {
                    next = ByteString.of(ByteBuffer.allocate(Long.BYTES).putLong(entry.getKey()).array());
                    break;
                }
                values.add(historic(entry));
            }
            results.add(new HistoryReadResult(StatusCode.GOOD, next,
                    ExtensionObject.encode(getServer().getSerializationContext(), new HistoryData(values.toArray(new DataValue[0])))));
        }
        context.success(results);
    }

    @Override
    public void onDataItemsCreated(List<DataItem> dataItems) {
        subscriptionModel.onDataItemsCreated(dataItems);
    }

    @Override
    public void onDataItemsModified(List<DataItem> dataItems) {
        subscriptionModel.onDataItemsModified(dataItems);
    }

    @Override
    public void onDataItemsDeleted(List<DataItem> dataItems) {
        subscriptionModel.onDataItemsDeleted(dataItems);
    }

    @Override
    public void onMonitoringModeChanged(List<MonitoredItem> monitoredItems) {
        subscriptionModel.onMonitoringModeChanged(monitoredItems);
    }

    private static class AddMethod extends AbstractMethodInvocationHandler {

        private static final Argument A = new Argument("a", Identifiers.Double, -1, null, LocalizedText.english("First summand"));
        private static final Argument B = new Argument("b", Identifiers.Double, -1, null, LocalizedText.english("Second summand"));
        private static final Argument SUM = new Argument("sum", Identifiers.Double, -1, null, LocalizedText.english("a + b"));

        AddMethod(UaMethodNode node) {
            super(node);
        }

        @Override
        public Argument[] getInputArguments() {
            return new Argument[] {A, B};
        }

        @Override
        public Argument[] getOutputArguments() {
            return new Argument[] {SUM};
        }

        @Override
        protected Variant[] invoke(InvocationContext context, Variant[] inputValues) {
            return new Variant[] {new Variant((Double) inputValues[0].getValue() + (Double) inputValues[1].getValue())};
        }
    }
}
