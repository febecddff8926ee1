/*
 * Test helpers that build a domain object from a sample template and copy chosen fields into a
 * representation builder, so tests can state expected REST representations.
 */
package com.selvavel.rest.representation.tenant.builder;

import com.selvavel.model.mongotenant.TenantUsageStatistics;
import com.selvavel.model.mongotenant.sample.SampleTenantUsageStatistics;
import com.selvavel.model.tenant.PGTenant;
import com.selvavel.model.tenant.builder.PGSampleTenant;

import static com.selvavel.rest.representation.tenant.builder.TenantRepresentationDomainBuilder.aTenantUsageStatisticsRepresentation;

public class PGTenantRepresentationDomainObjectMother {
    public static TenantRepresentationBuilder aTenantRepresentationLike(PGSampleTenant templateTenant) {
        // Only the id is copied; every other representation field keeps the builder's default.
        PGTenant tenant = templateTenant.builder().build();
        TenantRepresentationBuilder builder = new TenantRepresentationBuilder();
        builder.withId(tenant.getId());
        return builder;
    }

    public static TenantUsageStatisticsRepresentationBuilder aTenantUsageStatisticsRepresentationLike(SampleTenantUsageStatistics templateTenantUsageStatistics) {
        TenantUsageStatistics tenant = templateTenantUsageStatistics.build();
        TenantUsageStatisticsRepresentationBuilder builder = aTenantUsageStatisticsRepresentation();
        // The statistics' date-time fills the day field, while request count and storage size are
        // copied unchanged.
        builder
                .withDay(tenant.getDateTime())
                .withRequestCount(tenant.getRequestCount())
                .withStorageSize(tenant.getStorageSize());
        // Returned unbuilt so callers can override fields before building.
        return builder;
    }


}
