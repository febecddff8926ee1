/*
 * Turns sample domain fixtures into REST representation builders: each factory builds the domain
 * object from its sample, copies selected fields into a fresh representation builder and returns
 * that builder unbuilt, so callers can still override values before building.
 */
package com.selvavel.rest.representation.tenant.builder;

import com.selvavel.model.tenant.Tenant;
import com.selvavel.model.tenant.TenantUsageStatistics;
import com.selvavel.model.tenant.builder.SampleTenant;
import com.selvavel.model.tenant.builder.SampleTenantUsageStatistics;

public class TenantRepresentationDomainObjectMother {
    /**
     * Note: in case in new mandatory attributes were added
     * please add them to this builder directly after 'new' ;)
     */
    public static TenantRepresentationBuilder aTenantRepresentationLike(SampleTenant sampleTenant) {
        // The tenant is fully built only to read its id; no other tenant field reaches the
        // representation.
        Tenant tenant = sampleTenant.builder().build();
        TenantRepresentationBuilder tenantRepresentationBuilder = new TenantRepresentationBuilder();
        tenantRepresentationBuilder.withId(tenant.getId());
        return tenantRepresentationBuilder;
    }

    public static TenantUsageStatisticsRepresentationBuilder aTenantUsageStatisticsRepresentationLike(
            SampleTenantUsageStatistics tenantUsageStatistics) {
        // Day, request count and storage size are copied from the built statistics, so the
        // representation mirrors the sample's values exactly.
        TenantUsageStatistics tenantStatistics = tenantUsageStatistics.build();
        TenantUsageStatisticsRepresentationBuilder tenantUsageStatisticsRepresentationBuilder = TenantRepresentationDomainBuilder.aTenantUsageStatisticsRepresentation();
        tenantUsageStatisticsRepresentationBuilder
        .withDay(tenantStatistics.getDay())
        .withRequestCount(tenantStatistics.getRequestCount())
        .withStorageSize(tenantStatistics.getStorageSize());
        return tenantUsageStatisticsRepresentationBuilder;
    }
}
