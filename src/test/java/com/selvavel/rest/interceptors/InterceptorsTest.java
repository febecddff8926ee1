/*
 * Checks the CXF interceptors on hand-built messages. The accept and content-type interceptors
 * rewrite JSON media types to the wildcard and leave other types alone. The request-counting
 * interceptor counts requests, device requests and created measurements, skips measurements from
 * users listed as internal, and records each user's last TFA request.
 */
package com.selvavel.rest.interceptors;

import static org.assertj.core.api.Assertions.assertThat;

import com.selvavel.common.context.MockSelvavelContextService;
import com.selvavel.common.context.SelvavelContext;
import com.selvavel.common.context.SelvavelContextAttribute;
import com.selvavel.model.user.CurrentUser;
import com.selvavel.rest.representation.measurement.MeasurementRepresentation;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import org.apache.cxf.message.Exchange;
import org.apache.cxf.message.ExchangeImpl;
import org.apache.cxf.message.Message;
import org.apache.cxf.message.MessageImpl;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.PropertiesPropertySource;

class InterceptorsTest {

    @Test
    void jsonAcceptAndContentTypeAreResetToTheWildcard() {
        Message message = new MessageImpl();
        Exchange exchange = new ExchangeImpl();
        message.setExchange(exchange);
        // The JSON accept value is padded with spaces and still gets rewritten.
        message.put(Message.ACCEPT_CONTENT_TYPE, " application/json ");
        message.put(Message.CONTENT_TYPE, "text/json");

        new AcceptInterceptor().handleMessage(message);
        new ContentTypeInterceptor().handleMessage(message);

        assertThat(message.get(Message.ACCEPT_CONTENT_TYPE)).isEqualTo("*/*");
        // The accept interceptor also stores the wildcard on the exchange as a one-element list,
        // as its string form shows.
        assertThat(exchange.get(Message.ACCEPT_CONTENT_TYPE).toString()).isEqualTo("[*/*]");
        assertThat(message.get(Message.CONTENT_TYPE)).isEqualTo("*/*");

        message.put(Message.ACCEPT_CONTENT_TYPE, "application/xml");
        message.put(Message.CONTENT_TYPE, "application/xml");
        new AcceptInterceptor().handleMessage(message);
        new ContentTypeInterceptor().handleMessage(message);
        assertThat(message.get(Message.ACCEPT_CONTENT_TYPE)).isEqualTo("application/xml");
        assertThat(message.get(Message.CONTENT_TYPE)).isEqualTo("application/xml");
    }

    @Test
    void countsRequestsAndMeasurementsButNoResourcesOfInternalUsers() {
        Properties properties = new Properties();
        // The internal user list is a comma-separated property. It is added first among the
        // property sources before refresh, so the cache sees it when the context starts.
        properties.put("c8y.internal.users", "service, other");
        AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext();
        spring.getEnvironment().getPropertySources().addFirst(new PropertiesPropertySource("test", properties));
        spring.register(InternalUsersCache.class);
        spring.refresh();
        RequestCounter counter = new RequestCounter();
        LastTFARequest lastTFARequest = new LastTFARequest();
        MockSelvavelContextService contextService = new MockSelvavelContextService();
        RequestCountingInterceptor interceptor = new RequestCountingInterceptor(counter, contextService,
                lastTFARequest, spring.getBean(InternalUsersCache.class));

        contextService.setContext(context("t1", "bob"));
        interceptor.handleMessage(measurementPost());
        contextService.setContext(context("t1", " service "));
        interceptor.handleMessage(measurementPost());

        // Both posts count as requests and device requests, but only bob's measurement is counted,
        // so the padded service user still matches the internal list.
        assertThat(counter.getCounts()).containsEntry("requests", 2L).containsEntry("deviceRequests", 2L)
                .containsEntry("measurementsCreated", 1L);
        // The TFA request is stored per tenant and user exactly as given, padding included; a
        // lookup under another tenant returns null.
        assertThat(lastTFARequest.getForUser("t1", " service ")).isNotNull();
        assertThat(lastTFARequest.getForUser("t2", " service ")).isNull();
        spring.close();
    }

    private static SelvavelContext context(String tenant, String user) {
        SelvavelContext context = new SelvavelContext(tenant, user, null);
        context.set(SelvavelContextAttribute.CURRENT_USER_ATTR, new CurrentUser(user));
        return context;
    }

    /**
     * Builds a POST to the measurement collection with one measurement as its List content and a
     * TFAToken header.
     */
    private static Message measurementPost() {
        Message message = new MessageImpl();
        message.put(Message.HTTP_REQUEST_METHOD, "POST");
        message.put(Message.REQUEST_URI, "/measurement/measurements");
        message.put(Message.REQUEST_URL, "http://localhost/measurement/measurements");
        message.put(Message.PROTOCOL_HEADERS, (Map<?, ?>) Collections.singletonMap("TFAToken", "1"));
        message.setContent(java.util.List.class, Arrays.asList(new MeasurementRepresentation()));
        return message;
    }
}
