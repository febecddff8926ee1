/*
 * Checks that a multi-listener forwards each queue event, with its queue and count unchanged,
 * first to the listener given to its constructor and then to one added later. The events cover
 * added elements, processing start and finish, and subqueue creation and removal.
 */
package com.selvavel.common.collection.listener;

import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;

import com.selvavel.common.collection.ProcessingQueue.PendingTaskQueue;
import com.selvavel.common.collection.ProcessingQueue.ProcessingQueueListener;

import org.junit.jupiter.api.Test;
import org.mockito.InOrder;

class ProcessingQueueMultiListenerTest {

    @Test
    void forwardsEveryEventToPredefinedAndAddedListenersInOrder() {
        ProcessingQueueListener first = mock(ProcessingQueueListener.class);
        ProcessingQueueListener second = mock(ProcessingQueueListener.class);
        ProcessingQueueMultiListener multi = new ProcessingQueueMultiListener(first);
        multi.addListener(second);
        PendingTaskQueue queue = new PendingTaskQueue();

        multi.addedElementsTo(queue, 3);
        multi.processingStarted(queue, 2);
        multi.processingFinished(queue, 1);
        multi.createdSubqueue(queue);
        multi.removedSubqueue(queue);

        // One InOrder spanning both mocks is needed, because separate ones would not notice the
        // second listener being called before the first.
        InOrder order = inOrder(first, second);
        order.verify(first).addedElementsTo(queue, 3);
        order.verify(second).addedElementsTo(queue, 3);
        order.verify(first).processingStarted(queue, 2);
        order.verify(second).processingStarted(queue, 2);
        order.verify(first).processingFinished(queue, 1);
        order.verify(second).processingFinished(queue, 1);
        order.verify(first).createdSubqueue(queue);
        order.verify(second).createdSubqueue(queue);
        order.verify(first).removedSubqueue(queue);
        order.verify(second).removedSubqueue(queue);
    }
}
