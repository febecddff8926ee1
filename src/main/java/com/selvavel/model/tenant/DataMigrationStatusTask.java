/*
 * Immutable Lombok value holding a migration task's name and done flag.
 */
package com.selvavel.model.tenant;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class DataMigrationStatusTask {

    String taskName;

    boolean isDone;
}
