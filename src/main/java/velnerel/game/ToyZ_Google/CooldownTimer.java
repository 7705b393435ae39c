package velnerel.game.ToyZ_Google;

/**
 * 간격 값과 생성 시각을 보관하는 타이머.
 */
public final class CooldownTimer {
    public int count;

    boolean armed = false;

    int phase = 0;

    /**
     * 타이머 생성 시각.
     */
    long startTime = System.currentTimeMillis();

    /**
     * 간격 값. 0 이하가 주어지면 1로 설정된다.
     */
    public int interval;

    /**
     * @param interval 간격 값 (0 이하이면 1로 고정)
     */
    public CooldownTimer(int interval) {
        // Only the constructor clamps: 0 or -5 become 1. The field is public, so a later
        // assignment is not checked.
        if (interval <= 0) {
            interval = 1;
        }
        this.interval = interval;
    }
}
