/*
 * Collects which user-status analyses to enable. All flags start false, and each use method only
 * sets flags, never clears them. NativeWrapper reads them through the isUse getters.
 */
package camp.visual.libgaze.constant;

public class LibUserStatusOption {

    private boolean modeAttention = false;
    private boolean modeBlink = false;
    private boolean modeDrowsiness = false;

    public void useAttention() {
        this.modeAttention = true;
    }

    public void useBlink() {
        this.modeBlink = true;
    }

    public void useDrowsiness() {
        this.modeDrowsiness = true;
    }

    public void useAll() {
        this.modeAttention = true;
        this.modeBlink = true;
        this.modeDrowsiness = true;
    }

    public boolean isUseAttention() {
        return modeAttention;
    }

    public boolean isUseBlink() {
        return modeBlink;
    }

    public boolean isUseDrowsiness() {
        return modeDrowsiness;
    }

    /**
     * These values are what NativeWrapper passes to native init, one per enabled flag; for
     * example, blink plus drowsiness gives [2, 3].
     */
    public enum UserStatus {
        STATUS_ATTENTION(1),
        STATUS_BLINK(2),
        STATUS_DROWSINESS(3);

        private int value;

        UserStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
