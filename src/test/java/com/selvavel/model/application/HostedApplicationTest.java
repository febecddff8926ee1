/*
 * Checks how a hosted application splits its resource URL into a system part and a user part. The
 * system part is built from owner, context path and active version. The test also covers what
 * copy, setType and the lookup helpers return. A URL that starts with the system part is local and
 * unchanged, any other local URL counts as a resource URL change, and an absolute http URL is
 * remote with no system part.
 */
package com.selvavel.model.application;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvavel.model.JSONBase;
import com.selvavel.model.idtype.GId;

import org.junit.jupiter.api.Test;

class HostedApplicationTest {

    private HostedApplication local(String resourceUrl) {
        return HostedApplication.hostedApplication().id(new GId("12")).name("app").contextPath("app")
                .resourceUrl(resourceUrl).activeVersionId("42").ownerId("t1").attr("k", "v").build();
    }

    @Test
    void buildsSystemAndUserResourceUrlsOfALocalApplication() {
        HostedApplication app = local("/t1/app/42/index.html");

        // For /t1/app/42/index.html the system part is t1/app/42 and the user part is the rest,
        // /index.html; joining them restores the full URL.
        assertThat(app.getSystemResourceUrl()).isEqualTo("t1/app/42");
        assertThat(app.getUserResourceUrl()).isEqualTo("/index.html");
        assertThat(app.getSystemResourceUrlAndUserResourceUrl()).isEqualTo("/t1/app/42/index.html");
        assertThat(app.isResourceUrlChange()).isFalse();
        assertThat(local("/index.html").isResourceUrlChange()).isTrue();
        assertThat(local("/t1/app/42/").getUserResourceUrl()).isEqualTo("/");
        assertThat(app.hasActiveVersionId()).isTrue();
        // The id is written to JSON as a string.
        assertThat(JSONBase.getJSON().forValue(app)).contains("\"id\":\"12\"");
    }

    @Test
    void remoteApplicationKeepsItsUrlAndHasNoSystemUrl() {
        HostedApplication app = local("http://example.invalid/app");

        assertThat(app.getSystemResourceUrl()).isNull();
        assertThat(app.getUserResourceUrl()).isEqualTo("http://example.invalid/app");
        assertThat(app.isLocalAndHostedApplication()).isFalse();
    }

    @Test
    void copyKeepsUserUrlOwnerAndAttrsButDropsIdentity() {
        // copy keeps only the user part of the resource URL, plus the owner and attrs, and drops
        // id, name, context path and version.
        HostedApplication copy = local("/t1/app/42/index.html").copy();

        assertThat(copy.getId()).isNull();
        assertThat(copy.getName()).isNull();
        assertThat(copy.getContextPath()).isNull();
        assertThat(copy.hasActiveVersionId()).isFalse();
        assertThat(copy.getResourceUrl()).isEqualTo("/index.html");
        assertThat(copy.getOwnerId()).isEqualTo("t1");
        assertThat(copy.getAttrs()).containsEntry("k", "v");
        assertThat(copy.getType()).isEqualTo(ApplicationType.HOSTED);
    }

    @Test
    void typeIsSetOnceAndApplicationsAreFoundByIdAndType() {
        HostedApplication app = new HostedApplication();
        app.setType(ApplicationType.HOSTED);
        // Once a type is set, any later setType throws, even with null.
        assertThatThrownBy(() -> app.setType(null)).isInstanceOf(IllegalStateException.class);

        HostedApplication other = local("/x");
        assertThat(Application.byId(new GId("12")).apply(other)).isTrue();
        assertThat(Application.byId(new GId("13")).apply(other)).isFalse();
        assertThat(Application.byType(ApplicationType.HOSTED).apply(other)).isTrue();
        assertThat(Application.toId().apply(other)).isEqualTo(new GId("12"));
        assertThat(other.getLongId()).isEqualTo(12L);
        // Without an id the long id is null, and without an owner the owner reference is null too.
        assertThat(app.getLongId()).isNull();
        assertThat(other.getOwnerReference().getTenantId()).isEqualTo("t1");
        assertThat(app.getOwnerReference()).isNull();
        assertThat(other.getLogValue()).isEqualTo("app");
    }
}
