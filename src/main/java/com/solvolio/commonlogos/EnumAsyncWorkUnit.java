/*
 * Tags an AsyncWorkUnit with an enum kind so that static helpers can query or cancel the work of a
 * QueuedAsyncTaskRunner by a set of kinds. hasPendingWork and cancelWork scan both the running and
 * the queued units. cancelPendingWork scans only the queued ones and leaves the running unit
 * alone. Cancelling only marks each unit's work state.
 */
package com.solvolio.commonlogos;

import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;

import java.util.EnumSet;

public abstract class EnumAsyncWorkUnit<T, K extends Enum<K>> extends AsyncWorkUnit<T> {

    private final K m_kind;

    public static <K extends Enum<K>> boolean hasPendingUncancelledWork(QueuedAsyncTaskRunner<EnumAsyncWorkUnit<?, K>> taskRunner, EnumSet<K> kinds) {
        return hasPendingWork(taskRunner, kinds, true);
    }

    public static <K extends Enum<K>> boolean hasPendingWork(QueuedAsyncTaskRunner<EnumAsyncWorkUnit<?, K>> taskRunner, EnumSet<K> kinds, boolean ignoreCancelled) {
        for (EnumAsyncWorkUnit<?, K> task : taskRunner.getCurrentAndQueuedWork()) {
            // With ignoreCancelled set, a unit that is already cancelled does not count: a single
            // queued unit of a requested kind that has been cancelled gives false. An empty kinds
            // set always gives false.
            if (kinds.contains(task.getKind()) &&
                    (!ignoreCancelled || !task.getWorkState().isCancelled())) {
                return true;
            }
        }
        return false;
    }

    public static <K extends Enum<K>> void cancelWork(QueuedAsyncTaskRunner<EnumAsyncWorkUnit<?, K>> taskRunner, EnumSet<K> kinds) {
        for (EnumAsyncWorkUnit<?, K> task : taskRunner.getCurrentAndQueuedWork()) {
            if (kinds.contains(task.getKind())) {
                task.getWorkState().cancel();
            }
        }

    }

    public static <K extends Enum<K>> void cancelPendingWork(QueuedAsyncTaskRunner<EnumAsyncWorkUnit<?, K>> taskRunner, EnumSet<K> kinds) {

        for (EnumAsyncWorkUnit<?, K> task : taskRunner.getQueuedWork()) {
            if (kinds.contains(task.getKind())) {
                task.getWorkState().cancel();
            }
        }
    }

    public EnumAsyncWorkUnit(K kind){
        m_kind = kind;
    }

    public K getKind(){
        return m_kind;
    }


    @Override
    public String toString(){
        // The hash code tells apart units of the same kind in log output.
        return m_kind.name() + " (" + this.hashCode() + ")"; 
    }
}
