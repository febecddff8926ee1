/*
 * Fans each queue event out to every registered listener in registration order, passing the same
 * queue and batch size along unchanged; listeners come from the constructor and later addListener
 * calls.
 */
package com.selvavel.common.collection.listener;

import com.selvavel.common.collection.ProcessingQueue.PendingTaskQueue;
import com.selvavel.common.collection.ProcessingQueue.ProcessingQueueListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.beans.factory.annotation.Autowired;

public class ProcessingQueueMultiListener implements ProcessingQueueListener {

    /**
     * Copy-on-write lets addListener run during a dispatch; that dispatch iterates its starting
     * snapshot, so a new listener only sees later events.
     */
    private final List<ProcessingQueueListener> listeners = new CopyOnWriteArrayList<>();

    @Autowired
    public ProcessingQueueMultiListener(ProcessingQueueListener... predefinedListeners) {
        for (ProcessingQueueListener listener : predefinedListeners) {
            listeners.add(listener);
        }
    }

    /**
     * No duplicate check: a listener added twice receives each event twice.
     */
    public void addListener(ProcessingQueueListener listener) {
        listeners.add(listener);
    }

    @Override
    public void addedElementsTo(final PendingTaskQueue queue, final int batchSize) {
        // An exception from one listener stops delivery to the listeners after it.
        listeners.forEach((ProcessingQueueListener l) -> l.addedElementsTo(queue, batchSize));
    }

    @Override
    public void processingStarted(final PendingTaskQueue queue, final int batchSize) {
        listeners.forEach((ProcessingQueueListener l) -> l.processingStarted(queue, batchSize));
    }

    @Override
    public void processingFinished(final PendingTaskQueue queue, final int batchSize) {
        listeners.forEach((ProcessingQueueListener l) -> l.processingFinished(queue, batchSize));
    }

    @Override
    public void createdSubqueue(final PendingTaskQueue queue) {
        listeners.forEach((ProcessingQueueListener l) -> l.createdSubqueue(queue));
    }

    @Override
    public void removedSubqueue(final PendingTaskQueue queue) {
        listeners.forEach((ProcessingQueueListener l) -> l.removedSubqueue(queue));
    }
}
