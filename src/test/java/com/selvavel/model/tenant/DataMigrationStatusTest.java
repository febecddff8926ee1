/*
 * Compares a data migration status built for one task with one built for several. With one task,
 * the status round-trips through params; with two, the first-task accessors give null and toParams
 * throws. isDone needs every task to be done, so it is true when there are no tasks.
 */
package com.selvavel.model.tenant;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;

class DataMigrationStatusTest {

    @Test
    void singleTaskRoundTripsThroughParams() {
        DataMigrationStatus status = DataMigrationStatus.single("t1", "move", true);

        DataMigrationStatus back = DataMigrationStatus.single(status.toParams());

        assertThat(back.getTenantId()).isEqualTo("t1");
        assertThat(back.firstTaskName()).isEqualTo("move");
        assertThat(back.firstTaskIsDone()).isTrue();
        assertThat(back.isDone()).isTrue();
    }

    @Test
    void severalTasksAreDoneOnlyWhenAllAreAndHaveNoFirstTask() {
        DataMigrationStatus status = DataMigrationStatus.builder().tenantId("t1")
                .migrationTask(DataMigrationStatusTask.builder().taskName("a").isDone(true).build())
                .migrationTask(DataMigrationStatusTask.builder().taskName("b").isDone(false).build())
                .build();

        assertThat(status.isDone()).isFalse();
        assertThat(status.firstTaskName()).isNull();
        assertThat(status.firstTaskIsDone()).isNull();
        // With two tasks there is no first task, and toParams throws a NullPointerException.
        assertThatThrownBy(status::toParams).isInstanceOf(NullPointerException.class);
        assertThat(DataMigrationStatus.builder().build().isDone()).isTrue();
        // A null task list becomes an empty one.
        assertThat(new DataMigrationStatus("t", null, null).getMigrationTasks()).isEmpty();
    }
}
