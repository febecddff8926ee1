/*
 * Starts the example REST server and drives it over HTTP with six requests to the measurements
 * path. It checks status codes and bodies for a create, a paged query that echoes request details,
 * and four rejected inputs. The server is stopped in finally, so a failed assertion does not leave
 * it running.
 */
package com.selvavel.examples.rest;

import static org.assertj.core.api.Assertions.assertThat;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Properties;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.jupiter.api.Test;

class RestServerExampleTest {

    private final HttpClient http = HttpClient.newHttpClient();

    @Test
    void servesHandlersOfEachKindOverHttp() throws Exception {
        Properties settings = RestServerExample.settings();
        // Port 0 lets the system pick a free port, and the real port is then read from the first
        // connector.
        settings.setProperty("server.port", "0");
        Server server = RestServerExample.start(settings);
        String base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/measurement/measurements";
        try {
            HttpResponse<String> created = send(HttpRequest.newBuilder(URI.create(base)).header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString("{\"type\":\"t\",\"time\":\"2026-01-02T00:00:00Z\"}")));
            HttpResponse<String> page = send(HttpRequest.newBuilder(URI.create(base + "?dateFrom=2026-01-01&withTotalPages=true"))
                    .header("Accept", "application/json").header("PROCESSING-MODE", "QUIESCENT"));
            // An unparsable dateFrom value is answered with 422 and a message that names the
            // value.
            HttpResponse<String> badDate = send(HttpRequest.newBuilder(URI.create(base + "?dateFrom=soon")));
            // Sent without a Content-Type header, yet the assertions below show the empty object
            // still reaches validation and fails on the missing type.
            HttpResponse<String> invalid = send(HttpRequest.newBuilder(URI.create(base))
                    .POST(HttpRequest.BodyPublishers.ofString("{}")));
            HttpResponse<String> empty = send(HttpRequest.newBuilder(URI.create(base)).header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.noBody()));
            // The encoded dot-dot segment must be refused with 400 rather than resolved.
            HttpResponse<String> rejected = send(HttpRequest.newBuilder(URI.create(base + "/%2e%2e/x")));

            assertThat(created.statusCode()).isEqualTo(201);
            // The created measurement appears with id 1 on the page, along with a total page count
            // and the accept and processing-mode values the handler reports.
            assertThat(page.body()).contains("\"id\":\"1\"", "\"totalPages\":1", "\"accept\":\"*/*\"", "\"processingMode\":\"QUIESCENT\"");
            assertThat(badDate.statusCode()).isEqualTo(422);
            assertThat(badDate.body()).contains("\"message\":\"soon is not a valid date.\"");
            assertThat(invalid.statusCode()).isEqualTo(422);
            assertThat(invalid.body()).contains("type may not be null");
            assertThat(empty.statusCode()).isEqualTo(422);
            assertThat(empty.body()).contains("\"message\":\"Request body is required\"");
            assertThat(rejected.statusCode()).isEqualTo(400);
            assertThat(rejected.body()).contains("\"error\":\"Security/Bad Request\"");
        } finally {
            server.stop();
        }
    }

    private HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }
}
