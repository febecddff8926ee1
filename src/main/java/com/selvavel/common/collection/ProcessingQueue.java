package com.selvavel.common.collection;

/**
 * Holds the types that a processing queue shares with its listeners.
 */
public class ProcessingQueue {

    /**
     * A queue of tasks that wait to be processed.
     */
    public static class PendingTaskQueue {
    }

    /**
     * Told when elements are added to a pending queue, when a batch of it starts and finishes
     * processing, and when a subqueue is created or removed.
     */
    public interface ProcessingQueueListener {

        void addedElementsTo(PendingTaskQueue queue, int batchSize);

        void processingStarted(PendingTaskQueue queue, int batchSize);

        void processingFinished(PendingTaskQueue queue, int batchSize);

        void createdSubqueue(PendingTaskQueue queue);

        void removedSubqueue(PendingTaskQueue queue);
    }
}
