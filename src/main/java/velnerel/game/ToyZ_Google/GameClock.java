package velnerel.game.ToyZ_Google;

/**
 * Game time accumulates only while running is true. stop() stops accumulation and stamps
 * pausedAt.
 */
public final class GameClock {
    static long totalTime;
    static long lastTick;
    static long pausedAt = 0L;
    public static boolean running = false;
    static int timeScale = 1;
    static int slowDivisor = 0;

    public static void reset() {
        slowDivisor = 0;
        lastTick = System.currentTimeMillis();
        pausedAt = 0L;
        totalTime = 0L;
    }

    public static void start() {
        running = true;
        if (pausedAt > 0L) {
            // lastTick moves forward by the time since pausedAt, so the stopped span is never
            // added to totalTime.
            lastTick = System.currentTimeMillis() - pausedAt + lastTick;
            pausedAt = 0L;
        }
    }

    public static void stop() {
        if (running) {
            running = false;
            pausedAt = System.currentTimeMillis();
        }
    }

    public static long elapsedTime() {
        long result;
        if (running) {
            long currentTimeMillis = System.currentTimeMillis();
            long delta = (currentTimeMillis - lastTick) * timeScale;
            // A positive slowDivisor divides the scaled delta. For example, 30 ms at timeScale 1 with
            // slowDivisor 2 adds 15.
            totalTime = (slowDivisor > 0 ? delta / slowDivisor : delta) + totalTime;
            lastTick = currentTimeMillis;
            result = totalTime;
        } else {
            result = totalTime;
        }
        return result;
    }
}
