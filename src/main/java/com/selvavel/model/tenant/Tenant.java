/*
 * Lombok builder, opened by tenant(), holding one immutable tenant id.
 */
package com.selvavel.model.tenant;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder(builderMethodName = "tenant")
public class Tenant {

    private final String tenantId;
}
