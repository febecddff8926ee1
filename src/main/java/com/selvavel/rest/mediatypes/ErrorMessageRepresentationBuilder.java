/*
 * Builds the error body returned for an exception: a message taken from its cause chain, optional
 * debug details, a documentation link and an error code. getError also logs the exception, at a
 * level chosen by its type and, for resource exceptions, by its HTTP status. Both configuration
 * properties are read from the Spring Environment on every call, so changes to them apply to the
 * next error.
 */
package com.selvavel.rest.mediatypes;

import com.selvavel.exception.resource.SelvavelResourceException;
import com.selvavel.rest.exception.IUnauthorizedException;
import com.selvavel.rest.representation.ErrorDetails;
import com.selvavel.rest.representation.ErrorMessageRepresentation;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Sets;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Set;

import javax.ws.rs.ClientErrorException;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.http.HttpStatus;
import org.svenson.JSONParseException;

public class ErrorMessageRepresentationBuilder {

    private static final Logger LOG = LoggerFactory.getLogger(ErrorMessageRepresentationBuilder.class);

    public static final String INTERNAL_SYSTEM_ERROR = "internalError";

    private static final String GENERAL_COMPONENT = "general";

    public static final String ERROR_INCLUDE_DEBUG = "errorMessageRepresentationBuilder.includeDebug";
    public static final String ERROR_DOC_BASE_URL = "errorMessageRepresentationBuilder.documentationBaseUrl";
    private final Environment environment;

    @Autowired
    public ErrorMessageRepresentationBuilder(Environment environment) {
        this.environment = environment;
    }

    public <T extends Exception> ErrorMessageRepresentation representationFor(final T e) {
        ErrorMessageRepresentation result = buildCommonContent(e);
        
        result.setInfo(getDocumentationBaseUrl() + "/#error_reporting");
        result.setError(getError(e));
        
        return result;
    }
    
    private <T extends Exception> ErrorMessageRepresentation buildCommonContent(final T e) {
        ErrorMessageRepresentation result = new ErrorMessageRepresentation();
        // The message stays unset when the top-level exception has no message, even if one of its
        // causes has.
        if (e.getMessage() != null) {
            result.setMessage(errorMessage(e));
        }
        // Boolean.valueOf is true only for "true", ignoring case, so an unset property leaves the
        // debug details out.
        boolean includeDebug = Boolean.valueOf(environment.getProperty(ERROR_INCLUDE_DEBUG));
        if (includeDebug) {
            result.setDetails(errorDetails(e));
        }
        return result;
    }
    
    /**
     * Walks the exception and each of its causes, strips class-name prefixes, and drops duplicates
     * while keeping their order. It joins only the first two with " : ". Example: top message
     * "Request failed" with cause "java.io.IOException: timeout" gives "Request failed : timeout".
     */
    private String errorMessage(Throwable e) {
        Set<String> messages = Sets.newLinkedHashSet();
        while (e != null) {
            if (!Strings.isNullOrEmpty(e.getMessage())) {
                messages.add(stripClass(e.getMessage()));
            }
            e = e.getCause();
        }
        // return only most relevant
        return Joiner.on(" : ").join(FluentIterable.from(messages).limit(2));
    }

    protected String stripClass(String message) {
        // Removes every dotted qualified name followed by a colon and spaces. For example,
        // "com.foo.BarException: not found" becomes "not found". At least one dot is required, so
        // "Error: x" is left unchanged.
        return message.replaceAll("(\\w+\\.)+[\\w$]+:\\s*", "");
    }

    /**
     * Carries the raw top-level message, the canonical class name and the full printed stack
     * trace.
     */
    private <T extends Exception> ErrorDetails errorDetails(final T e) {
        ErrorDetails details = new ErrorDetails();
        details.setExceptionMessage(e.getMessage());
        details.setExpectionClass(e.getClass().getCanonicalName());
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        details.setExpectionStackTrace(sw.toString());
        return details;
    }
    
    private <T extends Exception> String getError(T e) {
        if (e instanceof SelvavelResourceException) {
            SelvavelResourceException resourceException = (SelvavelResourceException) e;
            // Resource exceptions with a status outside the 5xx family, or a 502 from the
            // component "microservice", are logged at debug. A null status or any other server
            // error is logged at error with the stack trace.
            if (resourceException.getStatus() != null && (!Response.Status.Family.SERVER_ERROR.equals(resourceException.getStatus().getFamily())
                    || isMicroserviceBadGateway(resourceException))) {
                LOG.debug("Error response! {}", e.getMessage(), e);
            } else {
                LOG.error("Error response! {}", e.getMessage(), e);
            }
            return resourceException.getCombinedErrorCode();
        } else if (e instanceof JSONParseException) {
            LOG.error("Error in processing message! {}", e.getMessage(), e);
        } else if (e instanceof ClientErrorException) {
            // Client errors are logged at warn without a stack trace, and unauthorized errors only
            // at trace.
            LOG.warn("Error response! {}", e.getMessage());
        } else if (e instanceof IUnauthorizedException) {
            LOG.trace("Error response! {} ", e.getMessage());
        } else {
            LOG.error("Error response! {}", e.getMessage(), e);
        }
        // Every exception other than SelvavelResourceException gets the fixed code
        // "general/internalError".
        return GENERAL_COMPONENT + '/' + INTERNAL_SYSTEM_ERROR;
    }
    
    /**
     * Reached only when the status is non-null, because the caller checks that first. The
     * component name is compared ignoring case.
     */
    private boolean isMicroserviceBadGateway(SelvavelResourceException resourceException) {
        return resourceException.getStatus().getStatusCode() == HttpStatus.BAD_GATEWAY.value()
                && resourceException.getComponentName().equalsIgnoreCase("microservice");
    }    

    private String getDocumentationBaseUrl() {
        return environment.getProperty(ERROR_DOC_BASE_URL);
    }

}
