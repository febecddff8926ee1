/*
 * Checks how BinaryApplication converts to and from a parameter map, how it derives its paths from
 * a hosted application, and how BinaryApplicationContent exposes an archive file. The content owns
 * the stream it hands out, so closing the content closes that stream.
 */
package com.selvavel.model.application;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvavel.model.idtype.GId;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BinaryApplicationTest {

    @Test
    void paramsRoundTripWithoutTheName() {
        BinaryApplication app = new BinaryApplication(new GId("7"), "app", "42", "t1", "name");

        Map<String, Object> params = app.toParams();
        // toParams leaves out the name, so the rebuilt application has a null name yet still
        // equals the original.
        BinaryApplication back = BinaryApplication.from(params);

        assertThat(params).containsEntry("applicationId", 7L).containsEntry("tenantId", "t1");
        assertThat(back).isEqualTo(app);
        assertThat(back.getName()).isNull();
        // In the map, a non-numeric id becomes -1 and a null context path becomes an empty string.
        assertThat(new BinaryApplication(new GId("x"), null, null, null).toParams())
                .containsEntry("applicationId", -1L).containsEntry("applicationContextPath", "");
    }

    @Test
    void takesOwnerVersionAndContextPathFromAHostedApplication() {
        HostedApplication hosted = HostedApplication.hostedApplication().id(new GId("7")).name("n")
                .contextPath("app").activeVersionId("42").ownerId("t1").build();

        BinaryApplication app = BinaryApplication.from(hosted);
        // Takes a new id while keeping the paths of the given application.
        BinaryApplication moved = BinaryApplication.from(new GId("8"), app);

        // The context path joins owner and context path with the platform separator, and the
        // version path appends the active version id; for example t1, app and 42 give t1/app/42 on
        // Unix.
        assertThat(app.getApplicationContextPath()).isEqualTo("t1" + File.separator + "app");
        assertThat(app.getApplicationVersionContextPath())
                .isEqualTo("t1" + File.separator + "app" + File.separator + "42");
        assertThat(app.getName()).isEqualTo("n");
        assertThat(moved.getId()).isEqualTo(new GId("8"));
        assertThat(moved.getApplicationVersionContextPath()).isEqualTo(app.getApplicationVersionContextPath());
    }

    @Test
    void contentGivesTheArchiveStreamAndLengthAndClosesIt(@TempDir Path dir) throws IOException {
        Path file = Files.write(dir.resolve("app.zip"), new byte[] {1, 2, 3});
        BinaryApplication app = new BinaryApplication(new GId("7"), "app", "42", "t1", "n");
        InputStream stream;
        try (BinaryApplicationContent content = BinaryApplicationContent.from(app,
                new ApplicationArchive(file.toFile()), "application/zip", "app.zip")) {
            assertThat(content.getContentLength()).isEqualTo(3L);
            stream = content.getContent();
            assertThat(stream.read()).isEqualTo(1);
            assertThat(content.getName()).isEqualTo("n");
        }
        // Reading after the try block fails because closing the content closed its stream.
        assertThatThrownBy(stream::read).isInstanceOf(IOException.class);
    }
}
