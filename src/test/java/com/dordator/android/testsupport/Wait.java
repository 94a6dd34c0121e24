/*
 * Polls a condition, first running every task queued on the main looper each round, and returns
 * true as soon as it holds or its final result at the deadline.
 */
package com.dordator.android.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets the main looper run (Volley delivers there) until a condition holds or time runs out. */
public final class Wait {

    private Wait() {
    }

    public static boolean until(BooleanSupplier condition) {
        return until(condition, 15000);
    }

    public static boolean until(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt restores the thread's flag and ends the wait as failed.
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
