/*
 * Hands out increasing int values from a lazily created singleton and keeps the counter under
 * "current_sequence" in PreferenceHelper. Only every hundredth value is saved, and each load adds
 * 100 to the saved value. A restart therefore skips past any value issued since the last save.
 */
package dalsanex.tingshu.wear.utils;

import dalsanex.tingshu.wear.MainApplication;

import java.util.concurrent.atomic.AtomicInteger;

public class SequenceGenerator {
    // Singleton instance
    private static volatile SequenceGenerator instance;
    private AtomicInteger sequence;

    private SequenceGenerator() {
        this.sequence = new AtomicInteger(0);
        // Load initial state from storage
        loadSequence();
    }

    public static SequenceGenerator getInstance() {
        if (instance == null) {
            synchronized (SequenceGenerator.class) {
                if (instance == null) {
                    instance = new SequenceGenerator();
                }
            }
        }
        return instance;
    }

    private void saveSequence(int value) {
        PreferenceHelper.getInstance(MainApplication.getInstance().getApplicationContext()).putInt("current_sequence", value);
    }

    /**
     * Example: a saved 300, after which values up to 399 may have been issued, restarts the
     * counter at 400, so the next value is 401. With nothing saved, the count starts at 0 and the
     * first value is 1.
     */
    private void loadSequence() {
        int sequence = PreferenceHelper.getInstance(MainApplication.getInstance().getApplicationContext()).getInt("current_sequence", -1);
        if (sequence < 0) {
            this.sequence.set(0);
            PreferenceHelper.getInstance(MainApplication.getInstance().getApplicationContext()).putInt("current_sequence", 0);
        } else {
            this.sequence.set(sequence + 100);
            PreferenceHelper.getInstance(MainApplication.getInstance().getApplicationContext()).putInt("current_sequence", sequence + 100);
        }
    }

    public synchronized int nextSequence() {
        int nextValue = sequence.incrementAndGet();
        if (nextValue % 100 == 0) { // Save every 100 operations
            saveSequence(nextValue);
        }
        return nextValue;
    }
}
