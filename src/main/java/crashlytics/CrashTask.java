package crashlytics;

/** Crashes the thread that runs it, on purpose, to test crash reporting. */
public final class CrashTask implements Runnable {
    @Override
    public final void run() {
        throw new RuntimeException("Test crash");
    }
}
