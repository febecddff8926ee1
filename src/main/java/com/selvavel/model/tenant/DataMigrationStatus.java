/*
 * Holds a tenant's data-migration status as an unmodifiable list of tasks, built through a fluent
 * builder that collects tasks and copies them when build is called. The two single factories make
 * a one-task status either directly or from a string-keyed map. toParams writes that same one-task
 * shape back to a map under the Param keys, so the map factory and toParams form a round trip for
 * single-task statuses. The status counts as done when every task is done.
 */
package com.selvavel.model.tenant;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataMigrationStatus {
    
    private final String tenantId;
    private final String tenantName;
    private final List<DataMigrationStatusTask> migrationTasks;

    public DataMigrationStatus(String tenantId, String tenantName, List<DataMigrationStatusTask> migrationTasks) {
        this.tenantId = tenantId;
        this.tenantName = tenantName;
        // A null list becomes an empty one, so the other methods never need a null check; a
        // non-null list is kept as given, not copied.
        this.migrationTasks = MoreObjects.firstNonNull(migrationTasks, Collections.emptyList());
    }

    /**
     * Tenant name is left null; the one task gets the given name and done flag.
     */
    public static DataMigrationStatus single(String tenantId, String migrationTaskName, boolean isDone) {
        return builder().tenantId(tenantId)
            .migrationTask(DataMigrationStatusTask.builder().taskName(migrationTaskName).isDone(isDone).build())
            .build();
    }
    public static DataMigrationStatus single(Map<String, Object> params) {
        // A missing key becomes the text "null" through String.valueOf, and the done flag is true
        // only when its value reads as "true" ignoring case, so a missing or other value gives
        // false; tenant name stays null.
        return builder().tenantId(String.valueOf(params.get(Param.TENANT_ID)))
                .migrationTask(DataMigrationStatusTask.builder()
                    .taskName(String.valueOf(params.get(Param.TASK_NAME))).isDone(Boolean.parseBoolean(String.valueOf(params.get(Param.IS_DONE)))).build()).build();
    }
    public boolean isDone() {
        // An empty task list counts as done, because allMatch is true when there are no elements.
        return migrationTasks.stream().allMatch(DataMigrationStatusTask::isDone);
    }

    public String firstTaskName() {
        // Only a status holding exactly one task has a first task here; with zero, two or more
        // tasks this returns null, and firstTaskIsDone below follows the same rule.
        if (migrationTasks.size() == 1) {
            return migrationTasks.get(0).getTaskName();
        }
        return null;
    }

    public Boolean firstTaskIsDone() {
        if (migrationTasks.size() == 1) {
            return migrationTasks.get(0).isDone();
        }
        return null;
    }

    public Map<String, Object> toParams() {
        // Guava's ImmutableMap rejects null values, so this succeeds only for a status with a
        // non-null tenant id and exactly one task; otherwise the null from firstTaskName or
        // firstTaskIsDone makes the put throw.
        return ImmutableMap.<String, Object>builder()
                .put(Param.TENANT_ID, getTenantId())
                .put(Param.TASK_NAME, firstTaskName())
                .put(Param.IS_DONE, firstTaskIsDone())
                .build();
    }

    public static DataMigrationStatusBuilder builder() {
        return new DataMigrationStatusBuilder();
    }

    /**
     * Names of the parameters used by DataMigrationStatus.
     */
    public interface Param {
        /**
         * Parameter holding the tenant id
         */
        public static final String TENANT_ID = "tenantId";
        /**
         * Parameter holding the migration task name
         */
        public static final String TASK_NAME = "migrationTaskName";
        /**
         * Parameter holding the done status
         */
        public static final String IS_DONE = "isDone";
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public List<DataMigrationStatusTask> getMigrationTasks() {
        return migrationTasks;
    }

    public static class DataMigrationStatusBuilder {
    	
    	
        private String tenantId;
        private String tenantName;
        /**
         * Created on the first added task, so a builder that never had tasks keeps this null,
         * which build and clearMigrationTasks both allow for.
         */
        private ArrayList<DataMigrationStatusTask> migrationTasks;

        DataMigrationStatusBuilder() {
        }

        /**
         * @return {@code this}.
         */
        public DataMigrationStatusBuilder tenantId(final String tenantId) {
            this.tenantId = tenantId;
            return this;
        }

        /**
         * @return {@code this}.
         */
        public DataMigrationStatusBuilder tenantName(final String tenantName) {
            this.tenantName = tenantName;
            return this;
        }

        /**
         * @return {@code this}.
         */
        public DataMigrationStatusBuilder migrationTask(final DataMigrationStatusTask migrationTask) {
            if (this.migrationTasks == null) {
                this.migrationTasks = new ArrayList<DataMigrationStatusTask>();
            }
            this.migrationTasks.add(migrationTask);
            return this;
        }

        /**
         * @return {@code this}.
         */
        public DataMigrationStatusBuilder migrationTasks(final Collection<? extends DataMigrationStatusTask> migrationTasks) {
            // Unlike migrationTask, which accepts any single value, a null collection here is
            // refused at once.
            if (migrationTasks == null) {
                throw new NullPointerException("migrationTasks cannot be null");
            }
            if (this.migrationTasks == null) {
                this.migrationTasks = new ArrayList<DataMigrationStatusTask>();
            }
            this.migrationTasks.addAll(migrationTasks);
            return this;
        }

        /**
         * @return {@code this}.
         */
        public DataMigrationStatusBuilder clearMigrationTasks() {
            // With no tasks added yet there is nothing to clear, and the list stays null.
            if (this.migrationTasks != null) {
                this.migrationTasks.clear();
            }
            return this;
        }

        public DataMigrationStatus build() {
            final List<DataMigrationStatusTask> migrationTasks;
            // The builder's list is copied into an unmodifiable list, so adding or clearing tasks
            // on the builder after build never changes a status already built; zero or one task
            // use the smaller empty and singleton lists instead.
            switch (this.migrationTasks == null ? 0 : this.migrationTasks.size()) {
                case 0:
                    migrationTasks = Collections.emptyList();
                    break;
                case 1:
                    migrationTasks = Collections.singletonList(this.migrationTasks.get(0));
                    break;
                default:
                    migrationTasks = Collections.unmodifiableList(new ArrayList<DataMigrationStatusTask>(this.migrationTasks));
            }
            return new DataMigrationStatus(this.tenantId, this.tenantName, migrationTasks);
        }

        @Override
        public String toString() {
            return "DataMigrationStatus.DataMigrationStatusBuilder(tenantId=" + this.tenantId + ", tenantName=" + this.tenantName + ", migrationTasks=" + this.migrationTasks + ")";
        }
    }
}
