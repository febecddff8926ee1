/*
 * Builds and starts an HTTP server for MeasurementResource. Settings come from a classpath file
 * that system properties can override, and a Spring context supplies the shared providers,
 * interceptors and context service. Jetty hosts a CXF servlet behind four servlet filters, and
 * after Jetty starts, a JAX-RS endpoint is created on that servlet's bus. start returns the
 * running server, and main waits on it with join.
 */
package com.selvavel.examples.rest;

import com.selvavel.common.context.SelvavelContextService;
import com.selvavel.exception.resource.SelvavelResourceException;
import com.selvavel.rest.interceptors.AcceptInterceptor;
import com.selvavel.rest.interceptors.ContentTypeInterceptor;
import com.selvavel.rest.interceptors.InternalUsersCache;
import com.selvavel.rest.interceptors.LastTFARequest;
import com.selvavel.rest.interceptors.RequestCounter;
import com.selvavel.rest.interceptors.RequestCountingInterceptor;
import com.selvavel.rest.mediatypes.ErrorMessageRepresentationBuilder;
import com.selvavel.rest.providers.DateParameterHandler;
import com.selvavel.rest.providers.RequestBodyMessageBodyReader;
import com.selvavel.rest.providers.ValidationExceptionMapper;
import com.selvavel.rest.representation.SelvavelMediaType;
import com.selvavel.rest.servlet.filter.FirewallErrorHandlingWrapper;
import com.selvavel.rest.servlet.filter.ProcessingModeFilter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Properties;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import org.apache.cxf.jaxrs.JAXRSServerFactoryBean;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.security.web.DefaultSecurityFilterChain;
import org.springframework.security.web.FilterChainProxy;
import org.springframework.security.web.util.matcher.AnyRequestMatcher;
import org.springframework.web.filter.RequestContextFilter;
import org.svenson.JSON;

/**
 * Serves the REST layer's handlers from Apache CXF on embedded Jetty, on localhost at the port of
 * the setting server.port (rest-server.properties, or a system property of the same name).
 */
public class RestServerExample {

    /**
     * join blocks the main thread until the server stops.
     */
    public static void main(String[] args) throws Exception {
        Server server = start(settings());
        server.join();
    }

    /**
     * Only names already in the file are looked up as system properties, so a system property can
     * replace a setting but cannot add one.
     */
    static Properties settings() throws IOException {
        Properties settings = new Properties();
        try (InputStream in = RestServerExample.class.getResourceAsStream("/rest-server.properties")) {
            settings.load(in);
        }
        settings.stringPropertyNames().forEach(name -> settings.setProperty(name, System.getProperty(name, settings.getProperty(name))));
        return settings;
    }

    /**
     * Starts the server; port 0 takes a free one, which the returned server's connector tells.
     */
    static Server start(Properties settings) throws Exception {
        AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext();
        // addFirst puts these settings ahead of every other source in the context's Environment,
        // so beans looking values up there see them first.
        spring.getEnvironment().getPropertySources().addFirst(new PropertiesPropertySource("settings", settings));
        // Beans are created only by refresh; getBean on a context that has not been refreshed
        // throws IllegalStateException.
        spring.register(ErrorMessageRepresentationBuilder.class, InternalUsersCache.class, RequestCounter.class,
                LastTFARequest.class, SelvavelContextService.class, RequestCountingInterceptor.class,
                DateParameterHandler.class, ValidationExceptionMapper.class);
        spring.refresh();

        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        // Integer.parseInt throws NumberFormatException when server.port is missing.
        connector.setPort(Integer.parseInt(settings.getProperty("server.port")));
        server.addConnector(connector);
        ServletContextHandler handler = new ServletContextHandler();
        CXFNonSpringServlet cxf = new CXFNonSpringServlet();
        ServletHolder cxfHolder = new ServletHolder(cxf);
        // Init order 0 makes Jetty initialise the CXF servlet while the server starts rather than
        // on the first request. The endpoint below is attached to that servlet's bus.
        cxfHolder.setInitOrder(0);
        handler.addServlet(cxfHolder, "/*");
        // A FilterChainProxy with an empty chain for any request still passes each request through
        // Spring Security's HTTP firewall before continuing the chain. The wrapper receives that
        // call as a lambda.
        FilterChainProxy firewall = new FilterChainProxy(new DefaultSecurityFilterChain(AnyRequestMatcher.INSTANCE));
        Filter firewallFilter = (request, response, chain) -> new FirewallErrorHandlingWrapper(
                (req, res) -> firewall.doFilter(req, res, chain)).doFilter(request, response);
        // Jetty runs filters with the same mapping in the order they are added: firewall,
        // SignInStandInFilter, RequestContextFilter, then ProcessingModeFilter.
        addFilter(handler, firewallFilter);
        addFilter(handler, new SignInStandInFilter(spring.getBean(SelvavelContextService.class)));
        // Binds the request to the thread for RequestContextHolder, which MeasurementResource.list
        // reads.
        addFilter(handler, new RequestContextFilter());
        addFilter(handler, new ProcessingModeFilter());
        server.setHandler(handler);
        server.start();

        JAXRSServerFactoryBean factory = new JAXRSServerFactoryBean();
        factory.setBus(cxf.getBus());
        factory.setAddress("/");
        factory.setServiceBean(new MeasurementResource());
        // Three providers are the context's own bean instances; the other two are created here.
        factory.setProviders(Arrays.asList(spring.getBean(DateParameterHandler.class), new RequestBodyMessageBodyReader(),
                spring.getBean(ValidationExceptionMapper.class),
                new ResourceExceptionMapper(spring.getBean(ErrorMessageRepresentationBuilder.class))));
        factory.getInInterceptors().add(new AcceptInterceptor());
        factory.getInInterceptors().add(new ContentTypeInterceptor());
        factory.getInInterceptors().add(spring.getBean(RequestCountingInterceptor.class));
        // Publishes the endpoint; until this returns, the running server has no resource to
        // dispatch to.
        factory.create();
        return server;
    }

    /**
     * Answers a SelvavelResourceException with its status and the error body, as DateParameterHandler
     * answers a bad date.
     */
    static class ResourceExceptionMapper implements ExceptionMapper<SelvavelResourceException> {

        private final ErrorMessageRepresentationBuilder errorMessageRepresentationBuilder;

        ResourceExceptionMapper(ErrorMessageRepresentationBuilder errorMessageRepresentationBuilder) {
            this.errorMessageRepresentationBuilder = errorMessageRepresentationBuilder;
        }

        @Override
        public Response toResponse(SelvavelResourceException exception) {
            // Serialises the builder's error representation to JSON and answers with the
            // exception's own status and the ERROR_MESSAGE media type.
            String json = JSON.defaultJSON().forValue(errorMessageRepresentationBuilder.representationFor(exception));
            return Response.status(exception.getStatus()).entity(json).type(SelvavelMediaType.ERROR_MESSAGE).build();
        }
    }

    /**
     * Maps the filter to every path for REQUEST dispatches only, so forwards and error dispatches
     * skip it.
     */
    private static void addFilter(ServletContextHandler handler, Filter filter) {
        handler.addFilter(new FilterHolder(filter), "/*", EnumSet.of(DispatcherType.REQUEST));
    }
}
