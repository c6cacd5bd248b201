/*
 * Runs a listener callback at a fixed interval, either forever or for a set number of repeats.
 * Each RepeatTimer registers with a TimerQueue kept per thread. The queue is a Handler that wakes
 * every 50 ms, subtracts the elapsed time from each entry and calls tick when an entry is due.
 * tick counts down the repeats and then calls the listener. Cancelling clears an entry's timer so
 * a later dispatch drops it. After 200 idle wakeups with no active timer, the queue stops and
 * detaches from its thread.
 */
package com.zenrevik.analytics.utils;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 用于创建循环执行的定时器，并提供定时器动作回调，而且可以设置定时器回调的次数。
 */
public final class RepeatTimer {
    private long startTime;
    private int durationMs;
    private boolean running;
    private int tickCount;
    private TickListener listener;
    private long threadId = -1;
    /**
     * tick counts down only positive values, so -1, and likewise 0, keep running until cancel.
     */
    private int remainingRepeats = -1; // -1 forever

    /**
     * TimerQueue is use to manage running timers, it main functions:
     * - schedule a timer
     * - unschedule a timer
     * - based on the remain millisecond of the timer execute tick function and pass the timer as a param.
     * - remove finish timer, those timers has zero repeat or not repeat any more.
     * 如果的确存在回调为NULL的情况，那么在TICK中会将这个定时器删除。
     */
    private static class TimerQueue extends Handler {

        /**
         * TimerEntry 主要定义了单个定时器的运行状态
         */
        private static class TimerEntry {
            public RepeatTimer timer;
            public int intervalMs;
            /**
             * Milliseconds left until the next tick; reloaded from intervalMs when it drops to 25
             * or below.
             */
            public int remainingMs;
            public long lastTickMs;
        }

        private ArrayList<TimerEntry> activeTimers = new ArrayList<TimerEntry>();
        /**
         * Entries added while dispatchTick iterates go here, so activeTimers is not changed under
         * its iterator; they are merged at the end of the dispatch.
         */
        private ArrayList<TimerEntry> pendingTimers = new ArrayList<TimerEntry>();

        private static final int MSG_TIMER = 1001;
        private static final int TICK_DURATION = 50;
        // 没有定时器时，继续空转的最大tick次数
        private static final int TICK_COUNT_MAX = 200;
        private boolean scheduled;
        /**
         * Falls when dispatch removes a nulled entry or when dequeue removes a pending one.
         */
        private int activeCount;
        private int counterTick;
        private boolean dispatching;
        private static ThreadLocal<TimerQueue> threadInstance;

        /**
         * Creates one queue per calling thread, and the Handler binds to that thread's Looper.
         * schedule and unschedule must therefore run on the same thread, or dequeue searches a
         * different queue.
         */
        private static synchronized TimerQueue current() {
            if (threadInstance == null) {
                threadInstance = new ThreadLocal<TimerQueue>();
            }
            TimerQueue queue;
            queue = threadInstance.get();
            if (queue == null) {
                queue = new TimerQueue();
                threadInstance.set(queue);
            }
            return queue;
        }

        /**
         * @func： 开始执行计时器的tick,
         * 运行计时器的onTick函数，每50ms运行一次，在tick函数中：
         * - 将每一个timer的lastTickMs和remainingMs进行了更新。
         * - 在时间到了，如果有回调就调用，没有就将这个timer销毁掉。
         * - 将新加入的定时器合并到运行列表中。
         */
        private void dispatchTick() {
            dispatching = true;
            long now;
            for (Iterator<TimerEntry> timerIterator = activeTimers.iterator(); timerIterator.hasNext(); ) {
                TimerEntry entry = timerIterator.next();
                RepeatTimer timer;
                now = System.currentTimeMillis();
                entry.remainingMs -= now - entry.lastTickMs;
                entry.lastTickMs = now;
                // The 25 ms slack is half the 50 ms wakeup, so an entry due within half a period
                // fires now. Example: with a 100 ms interval, remainingMs is 50 after one wakeup
                // and the entry waits. After the next wakeup it is about 0, the entry fires, and
                // remainingMs resets to 100.
                if (entry.remainingMs > 25) {
                    continue;
                }
                entry.remainingMs = entry.intervalMs;
                timer = entry.timer;
                if (timer != null) {
                    timer.tick();
                } else {
                    // A cancelled entry is removed only when it next comes due, because the null
                    // timer is checked after the 25 ms test.
                    timerIterator.remove();
                    activeCount--;
                }
            }
            if (pendingTimers.size() > 0) {
                activeTimers.addAll(pendingTimers);
                pendingTimers.clear();
            }
            dispatching = false;
        }

        /**
         * @func:  将使用中的定时器（running = true）添加到计时器表项中
         */
        private void enqueue(RepeatTimer timer) {
            timer.running = true;
            TimerEntry entry = new TimerEntry();
            entry.timer = timer;
            entry.intervalMs = timer.durationMs;
            entry.remainingMs = timer.durationMs;
            entry.lastTickMs = System.currentTimeMillis();
            (dispatching ? pendingTimers : activeTimers).add(entry);
            activeCount++;
            // Any new timer restarts the idle countdown.
            counterTick = 0;
            // Only one MSG_TIMER is pending at a time; handleMessage posts the next one.
            if (!scheduled) {
                scheduled = true;
                sendEmptyMessageDelayed(MSG_TIMER, TICK_DURATION);
            }
        }

        public static void schedule(RepeatTimer timer) {
            current().enqueue(timer);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TIMER) {
                dispatchTick();
                if (activeCount > 0) {
                    sendEmptyMessageDelayed(MSG_TIMER, TICK_DURATION);
                } else if (counterTick < TICK_COUNT_MAX) {
                    sendEmptyMessageDelayed(MSG_TIMER, TICK_DURATION);
                    counterTick++;
                } else {
                    // After 200 idle wakeups, about 10 seconds with no active timer, the loop
                    // stops. Removing the ThreadLocal lets the next schedule on this thread build
                    // a fresh queue.
                    scheduled = false;
                    activeTimers.clear();
                    threadInstance.remove();
                }
            }
        }

        private void dequeue(RepeatTimer timer) {
            timer.running = false;
            for (TimerEntry entry : activeTimers) {
                if (entry.timer == timer) {
                    // Active entries are only nulled, because dequeue can run from tick inside
                    // dispatchTick while its iterator is live; dispatchTick removes them later.
                    entry.timer = null;
                    return;
                }
            }
            for (TimerEntry entry : pendingTimers) {
                if (entry.timer == timer) {
                    // Pending entries are not being iterated, so they can be removed at once.
                    pendingTimers.remove(entry);
                    activeCount--;
                    return;
                }
            }
        }

        public static void unschedule(RepeatTimer timer) {
            current().dequeue(timer);
        }

    }
    /**
     *
     * @param listener 定时器回调
     */

    public RepeatTimer(TickListener listener) {
        this.listener = listener;
        threadId = Thread.currentThread().getId();
    }
    /**
     * @func: 运行listener 的onTick函数，并且在每次运行后，更新剩余次数和已运行的次数
     */
    private void tick() {
        // Example: with start(ms, 3), the third tick brings remainingRepeats to 0 and unschedules
        // the timer before the listener runs, so the listener already sees running as false.
        if (remainingRepeats > 0) {
            if (--remainingRepeats == 0) {
                TimerQueue.unschedule(this);
            }
        }
        tickCount++;
        if (listener != null) {
            listener.onTick(this);
        }
    }

    /**
     * @func: 运行这个计时，无限循环
     * @param ms 定时的时间间隔，表示多少毫秒运行一次定时器的回调函数。
     */
    public void start(int ms) {
        start(ms, -1);
    }

    /**
     * @func: 开始执行定时器的代码，并且每次间隔多少时间后，会回调TICKS。如果是有限次循环，则可以指定循环次数
     * @param ms 定时的时间间隔，表示多少毫秒运行一次定时器的回调函数。
     * @param repeats 定时器回调函数循环执行的次数，-1 表示无限循环
     */
    public void start(int ms, int repeats) {
        // A running timer ignores start, so changing the interval needs cancel first.
        if (running) {
            return;
        }
        durationMs = ms;
        startTime = System.currentTimeMillis();
        remainingRepeats = repeats;
        tickCount = 0;
        TimerQueue.schedule(this);
    }

    public interface TickListener {
        void onTick(RepeatTimer timer);
    }

    public void cancel() {
        // Cancelling a timer that is not running does nothing.
        if (!running) {
            return;
        }
        TimerQueue.unschedule(this);
    }
}
