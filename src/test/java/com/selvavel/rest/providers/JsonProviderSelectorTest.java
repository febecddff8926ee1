/*
 * Tests how the selector picks a JSON provider. A tenant property named rest.json.provider wins
 * over the same key in the Spring environment, and SVENSON is the result when neither source sets
 * it. Each test gets a fresh mock environment and a mock context service, then installs a tenant
 * context through the helpers before calling resolve. Because the helpers run after the selector
 * is constructed, both sources must be read at resolve time.
 */
package com.selvavel.rest.providers;

import com.selvavel.common.context.SelvavelContextBuilder;
import com.selvavel.common.context.MockSelvavelContextService;
import com.selvavel.model.tenant.Tenant;

import org.assertj.core.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.mock.env.MockEnvironment;

class JsonProviderSelectorTest {
    private MockEnvironment environment;
    private MockSelvavelContextService contextService;
    private JsonProviderSelector selector;

    @BeforeEach
    void setUp() {
        environment = new MockEnvironment();
        contextService = new MockSelvavelContextService();
        selector = new JsonProviderSelector(environment, contextService);
    }

    @Test
    void shouldResolveProviderFromEnvironment() {
        //given
        givenTenantWithoutProviderFragment();
        // The tenant holds no provider property, so the environment value is the only candidate
        // and resolve should return COMPARING.
        givenProviderEnvironmentProperty(JsonProvider.COMPARING);
        //when
        JsonProvider jsonProvider = selector.resolve();
        //then
        Assertions.assertThat(jsonProvider).isEqualTo(JsonProvider.COMPARING);
    }

    @Test
    void providerFromTenantFragmentTakesPrecedenceOverProperties() {
        //given
        givenProviderEnvironmentProperty(JsonProvider.COMPARING);
        // Both sources name a provider. The expected JACKSON shows that the tenant's value is
        // preferred over the environment's COMPARING.
        givenTenantWithProviderFragment(JsonProvider.JACKSON);
        //when
        JsonProvider jsonProvider = selector.resolve();
        //then
        Assertions.assertThat(jsonProvider).isEqualTo(JsonProvider.JACKSON);
    }

    /**
     * A tenant context is still installed so that resolve has a tenant to inspect, but neither
     * source sets the key.
     */
    @Test
    void shouldFallbackToDefaultJsonProviderWhenNoneDefined() {
        //given
        givenTenantWithoutProviderFragment();
        //when
        JsonProvider jsonProvider = selector.resolve();
        //then
        Assertions.assertThat(jsonProvider).isEqualTo(JsonProvider.SVENSON);
    }

    private void givenProviderEnvironmentProperty(JsonProvider provider) {
        // The provider is stored under its enum constant name, so the selector has to map that
        // string back to the constant.
        environment.setProperty("rest.json.provider", provider.name());
    }

    /**
     * This installs a tenant that exists but has no properties, so the tenant source is present
     * yet yields nothing.
     */
    private void givenTenantWithoutProviderFragment() {
        Tenant tenant = new Tenant();
        contextService.setContext(SelvavelContextBuilder.aSelvavelContext(tenant).build());
    }

    private void givenTenantWithProviderFragment(JsonProvider provider) {
        Tenant tenant = new Tenant();
        // It uses the same key as the environment property, so the two sources compete for one
        // name.
        tenant.setProperty("rest.json.provider", provider.name());
        contextService.setContext(SelvavelContextBuilder.aSelvavelContext(tenant).build());
    }
}
