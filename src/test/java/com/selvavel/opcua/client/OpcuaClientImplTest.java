/*
 * Integration test of the OPC UA client against a local OPC UA server that accepts user operator
 * with password secret and exposes nodes under Plant. Static fields share one server, one Spring
 * context that scans the client package, and one connected client. They are set up in @BeforeAll
 * and torn down in reverse order in @AfterAll. Tests that need other settings fetch a separate
 * client bean and configure it themselves, while the rest read, write, browse, call and subscribe
 * through the shared client.
 */
package com.selvavel.opcua.client;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import c8y.ua.IdentityConfig;
import c8y.ua.Node;
import c8y.ua.data.MethodArgument;
import c8y.ua.data.MethodDescription;
import c8y.ua.data.MethodRequest;

import com.selvavel.opcua.client.exception.OpcuaClientException;
import com.selvavel.opcua.client.exception.OpcuaDataValueStatusException;
import com.selvavel.opcua.client.listener.OpcuaClientListener;
import com.selvavel.opcua.client.listener.OpcuaSubscriptionNotificationListener;
import com.selvavel.opcua.client.model.HistoricReadResult;
import com.selvavel.opcua.client.model.MonitoredItemConfig;
import com.selvavel.opcua.client.model.ReadConfig;
import com.selvavel.opcua.client.model.SubscriptionConfig;
import com.selvavel.opcua.client.model.SubscriptionResult;
import com.selvavel.opcua.client.model.WriteData;
import com.selvavel.opcua.standin.StandInOpcUaServer;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.AlgorithmParameters;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.eclipse.milo.opcua.stack.core.util.SelfSignedCertificateBuilder;
import org.eclipse.milo.opcua.stack.core.util.SelfSignedCertificateGenerator;
import org.joda.time.DateTime;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.ServerState;
import org.opcfoundation.ua.transport.security.SecurityMode;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class OpcuaClientImplTest {

    /**
     * Node id prefix that uses the namespace URI rather than an index. The server gives that
     * namespace index 2, so results come back keyed as ns=2;s=Plant...
     */
    private static final String PLANT = "nsu=urn:selvavel:opcua:stand-in;s=Plant.";

    private static StandInOpcUaServer server;
    private static AnnotationConfigApplicationContext spring;
    private static OpcuaClient client;

    @TempDir
    static Path pki;

    @BeforeAll
    static void start() throws Exception {
        server = new StandInOpcUaServer(freePort(), "operator", "secret");
        server.start();
        // Set before the Spring context is created, so beans built during its startup can read it.
        System.setProperty("opcua.client.pkiDirectory", pki.toString());
        spring = new AnnotationConfigApplicationContext("com.selvavel.opcua.client");
        client = connected("UserName", "secret", null);
    }

    @AfterAll
    static void stop() throws Exception {
        client.disconnect();
        spring.close();
        server.stop();
    }

    /**
     * Binds port 0 to learn a port the system reports as free, then releases it for a server to
     * take.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static OpcuaClient connected(String identityMode, String password, OpcuaClientListener listener) throws Exception {
        return connected(server.getEndpointUrl(), identityMode, password, listener);
    }

    private static OpcuaClient connected(String url, String identityMode, String password, OpcuaClientListener listener) throws Exception {
        // Each getBean call returns a new client, as the isNotSameAs check below asserts, so
        // configuring it leaves the shared client alone.
        OpcuaClient other = spring.getBean(OpcuaClient.class);
        // Always uses security mode NONE, user operator and no identity config; only URL, identity
        // mode and password vary.
        other.configure(url, SecurityMode.NONE, identityMode, "operator", password, null, 5L, 1L, true, null);
        other.connect(listener);
        return other;
    }

    @Test
    void connectsReconnectsAndReportsServerState() throws Exception {
        OpcuaClientListener listener = mock(OpcuaClientListener.class);
        OpcuaClient anonymous = connected("Anonymous", null, listener);
        assertThat(anonymous).isNotSameAs(client);
        assertThat(anonymous.isConfigured() && anonymous.isConnected()).isTrue();
        // Connecting reports to the listener, within three seconds, that the server state moved
        // from null to Running.
        verify(listener, timeout(3000)).onStateChange(anonymous, null, ServerState.Running);
        anonymous.testConnection();
        String session = anonymous.getSessionId().get().toString();
        // reconnect opens a new session, so the session id changes.
        assertThat(anonymous.reconnect()).isTrue();
        assertThat(anonymous.getSessionId().get().toString()).isNotEqualTo(session);
        anonymous.disconnect();
        assertThat(anonymous.isConnected()).isFalse();
        // A wrong password makes connect itself throw.
        assertThatThrownBy(() -> connected("UserName", "wrong", null)).isInstanceOf(OpcuaClientException.class);

        int port = freePort();
        StandInOpcUaServer lost = new StandInOpcUaServer(port, "operator", "secret");
        lost.start();
        // A second client is bound to a second server on a fresh port, and that server is then
        // stopped and later restarted on the same port.
        OpcuaClient retrying = connected(lost.getEndpointUrl(), "Anonymous", null, null);
        lost.stop();
        Thread.sleep(500);
        retrying.disconnect();
        StandInOpcUaServer back = new StandInOpcUaServer(port, "operator", "secret");
        back.start();
        Thread.sleep(4000);
        // After an explicit disconnect the client stays disconnected, even though a server was
        // reachable again at its URL for four seconds.
        assertThat(retrying.isConnected()).isFalse();
        back.stop();
    }

    @Test
    void connectsSecurelyWithCertificatesFromIdentityConfig() throws Exception {
        KeyPair keyPair = SelfSignedCertificateGenerator.generateRsaKeyPair(2048);
        X509Certificate certificate = new SelfSignedCertificateBuilder(keyPair).setCommonName("test client")
                .setApplicationUri("urn:selvavel:test-client").build();
        Cipher cipher = Cipher.getInstance("PBEWithHmacSHA256AndAES_256");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithHmacSHA256AndAES_256").generateSecret(new PBEKeySpec("pw".toCharArray())));
        AlgorithmParameters pbes2 = AlgorithmParameters.getInstance("PBES2");
        // Carries the cipher's PBES2 parameters into the EncryptedPrivateKeyInfo so the key can be
        // decrypted again with the password pw.
        pbes2.init(cipher.getParameters().getEncoded());
        byte[] key = new EncryptedPrivateKeyInfo(pbes2, cipher.doFinal(keyPair.getPrivate().getEncoded())).getEncoded();
        OpcuaClient secure = spring.getBean(OpcuaClient.class);
        // Uses sign-and-encrypt security, passing the certificate, the encrypted key and its
        // password as the IdentityConfig.
        secure.configure(server.getEndpointUrl(), SecurityMode.BASIC256SHA256_SIGN_ENCRYPT, "UserName", "operator", "secret",
                new IdentityConfig(certificate.getEncoded(), key, "pw"), 5L, 1L, true, null);
        // The first attempt fails while a certificate is not yet trusted, and that certificate
        // lands in the PKI rejected folder.
        assertThatThrownBy(secure::connect).isInstanceOf(OpcuaClientException.class);
        // Moving the rejected folder to trusted makes that certificate trusted, so the second
        // attempt connects.
        Files.move(pki.resolve("rejected"), pki.resolve("trusted"));
        secure.connect();
        assertThat(secure.readValue(PLANT + "Setpoint", 0.0).getStatusCode().isNotGood()).isFalse();
        secure.disconnect();
    }

    @Test
    void readsAttributesValuesAndBadStatuses() throws Exception {
        assertThat(client.readAttributes(PLANT + "Counter").getValues()).containsEntry("BrowseName", "2:Counter");
        // ReadConfig maps each node id to attribute keys. Results come back keyed by the ns=2 form
        // of each node id and by the same attribute keys.
        Map<String, Map<String, org.opcfoundation.ua.builtintypes.DataValue>> values = client.read(new ReadConfig(Map.of(
                PLANT + "Broken", Map.of("4", ""), PLANT + "Setpoint", Map.of("13", " ", "14", "")), 0.0, null)).getValues();
        assertThat(values.get("ns=2;s=Plant.Broken").get("4").getValue().toString()).isEqualTo("Broken (en)");
        assertThat(values.get("ns=2;s=Plant.Setpoint")).containsOnlyKeys("13", "14");
        assertThat(client.readValue(PLANT + "Counter", 0.0).getValue().getValue()).isInstanceOf(Integer.class);
        // readValue throws for a node whose value has a bad status, while reading a missing node
        // or sending an empty request fails with OpcuaClientException.
        assertThatThrownBy(() -> client.readValue(PLANT + "Broken", 0.0)).isInstanceOf(OpcuaDataValueStatusException.class);
        assertThatThrownBy(() -> client.readAttributes(PLANT + "Missing")).isInstanceOf(OpcuaClientException.class);
        assertThatThrownBy(() -> client.read(new ReadConfig(Map.of(), 0.0, null))).isInstanceOf(OpcuaClientException.class);
    }

    @Test
    void writesValuesParsedIntoTheNodesType() throws Exception {
        // The string is parsed into the node's data type, so 42.25 reads back as the number 42.25.
        assertThat(client.write(new WriteData(Map.of(PLANT + "Setpoint", "42.25"))).getResults()[0].isNotGood()).isFalse();
        assertThat(client.readValue(PLANT + "Setpoint", 0.0).getValue().getValue()).isEqualTo(42.25);
        // Text that cannot be parsed as the node's type makes write throw.
        assertThatThrownBy(() -> client.write(new WriteData(Map.of(PLANT + "Setpoint", "warm")))).isInstanceOf(OpcuaClientException.class);
        // For Counter the failed write is not thrown but reported as a bad status code in the
        // results.
        assertThat(client.write(new WriteData(Map.of(PLANT + "Counter", "1"))).getResults()[0].isNotGood()).isTrue();
    }

    @Test
    void readsHistoryInPages() throws Exception {
        DateTime now = DateTime.now();
        // A limit of 0 returns all ten values of the last hour in one result.
        HistoricReadResult all = client.historyRead(now.minusHours(1), now, PLANT + "Temperature", null, 0, Optional.empty());
        // The last five and a half minutes hold five values: a limit of 3 returns the first three,
        // and passing its continuation point returns the remaining two.
        HistoricReadResult first = client.historyRead(now.minusMinutes(5).minusSeconds(30), now, PLANT + "Temperature", null, 3, Optional.empty());
        HistoricReadResult rest = client.historyRead(now.minusMinutes(5).minusSeconds(30), now, PLANT + "Temperature", null, 3,
                Optional.of(first.getContinuationPoint()));

        assertThat(all.getValues()).hasSize(10);
        assertThat(first.getValues()).extracting(v -> v.getValue().getValue()).containsExactly(22.5, 22.0, 21.5);
        assertThat(rest.getValues()).extracting(v -> v.getValue().getValue()).containsExactly(21.0, 20.5);
        // A null continuation point marks the last page.
        assertThat(rest.getContinuationPoint()).isNull();
        assertThatThrownBy(() -> client.historyRead(now.minusHours(1), now, PLANT + "Setpoint", null, 0, Optional.empty()))
                .isInstanceOf(OpcuaClientException.class);
    }

    @Test
    void scansNodesWithReferencesAndPaths() throws Exception {
        // Passing false gives nodes with their attributes, and the first node returned is Plant.
        List<Node> nodes = client.scan(false);
        Node add = nodes.stream().filter(n -> n.getNodeId().equals("ns=2;s=Plant.Calculator.Add")).findFirst().get();
        Node plant = nodes.get(0);

        assertThat(plant.getReferences()).extracting(r -> r.getTargetId()).contains("ns=2;s=Plant.Setpoint", "ns=2;s=Plant.Calculator");
        assertThat(add.getNodeClassName()).isEqualTo("Method");
        // Paths are lists of browse names from Plant down to the node, while ancestors list the
        // node ids above it, excluding the node itself.
        assertThat(add.getAbsolutePaths()).containsExactly(List.of("2:Plant", "2:Calculator", "2:Add"));
        assertThat(add.getAncestorNodeIds()).containsExactly(List.of("ns=2;s=Plant", "ns=2;s=Plant.Calculator"));
        assertThat(add.getAttributes().get("DisplayName")).hasToString("Add (en)");
        // Passing true returns nodes without attributes.
        assertThat(client.scan(true).get(1).getAttributes()).isEmpty();
        assertThat(client.doesNodeExist(PLANT + "Calculator")).isTrue();
        // An unknown node or an unknown namespace URI gives false rather than throwing.
        assertThat(client.doesNodeExist(PLANT + "Missing") || client.doesNodeExist("nsu=urn:none;s=x")).isFalse();
        assertThat(client.getNamespaceTable(true).getIndex("urn:selvavel:opcua:stand-in")).isEqualTo(2);
    }

    @Test
    void describesAndCallsMethods() throws Exception {
        // Describes a method from its node: parent name, input argument names and output data
        // types.
        MethodDescription add = client.getMethodDescription(PLANT + "Calculator.Add");
        assertThat(add.getParentName()).isEqualTo("Calculator");
        assertThat(add.getInputArguments()).extracting(MethodArgument::getName).containsExactly("a", "b");
        assertThat(add.getOutputArguments()[0].getDataType()).isEqualTo("Double");

        // Copies each described input argument and sets its value as text. The client parses the
        // text into the argument's type, so 2 plus 3.5 gives 5.5, returned as text.
        MethodArgument a = new MethodArgument(add.getInputArguments()[0]);
        a.setValue("2");
        MethodArgument b = new MethodArgument(add.getInputArguments()[1]);
        b.setValue("3.5");
        assertThat(client.call(new MethodRequest(PLANT + "Calculator.Add", List.of(a, b))).getResults().get(0).getValue()).isEqualTo("5.5");
        // A node that is not a method has no description, and calling it throws.
        assertThat(client.getMethodDescription(PLANT + "Setpoint")).isNull();
        assertThatThrownBy(() -> client.call(new MethodRequest(PLANT + "Setpoint", List.of()))).isInstanceOf(OpcuaClientException.class);
        // Unparsable argument text fails with a RuntimeException, and too few arguments fail with
        // OpcuaClientException.
        b.setValue("x");
        assertThatThrownBy(() -> client.call(new MethodRequest(PLANT + "Calculator.Add", List.of(a, b)))).isInstanceOf(RuntimeException.class);
        assertThatThrownBy(() -> client.call(new MethodRequest(PLANT + "Calculator.Add", List.of(a)))).isInstanceOf(OpcuaClientException.class);
    }

    @Test
    void subscriptionsReportValuesOfTheirItems() throws Exception {
        OpcuaSubscriptionNotificationListener listener = mock(OpcuaSubscriptionNotificationListener.class);
        SubscriptionConfig config = new SubscriptionConfig();
        // Publishing every 100 ms gives the listener at least two Counter notifications within
        // three seconds.
        config.setPublishingIntervalMils(100L);
        config.add(new MonitoredItemConfig(PLANT + "Counter", 100L, null, null));
        SubscriptionResult result = client.subscribe(config, listener);
        UnsignedInteger id = result.getSubscriptionId();
        // Each notification carries the subscription id, the monitored item id and the node id as
        // configured.
        verify(listener, timeout(3000).atLeast(2)).onDataChange(eq(id), eq(result.getMonitoredItemIds().get(0)), eq(PLANT + "Counter"), any());

        // Items can be added to a live subscription, and the first id returned belongs to the
        // added item.
        UnsignedInteger setpoint = client.addMonitoredItems(id, List.of(new MonitoredItemConfig(PLANT + "Setpoint"))).get(0);
        verify(listener, timeout(3000)).onDataChange(eq(id), eq(setpoint), eq(PLANT + "Setpoint"), any());
        client.removeMonitoredDataItems(id, List.of(setpoint));
        client.unsubscribe(id);
        // Once unsubscribed, the id is unknown, so unsubscribing again or adding items to it
        // throws.
        assertThatThrownBy(() -> client.unsubscribe(id)).isInstanceOf(OpcuaClientException.class);
        assertThatThrownBy(() -> client.addMonitoredItems(id, List.of())).isInstanceOf(OpcuaClientException.class);
    }
}
