/*
 * Tracks key input as static bitmasks shared by the whole program. press() ORs a key bit into
 * active and queues the resulting mask, and poll() takes the next queued mask, or active when the
 * queue is empty, and compares it with the previous held mask to get this frame's pressed and
 * released edges plus a tapped mask for a quick repeat of the same press. The query methods read
 * only what the last poll() stored, so poll() should run once per frame before them.
 */
package unnamed;

public class KeyState {

    // 按键状态位掩码
    private static int held;       // 当前按下（held）
    private static int pressed;    // 刚刚按下（pressed）
    private static int released;   // 刚刚释放（released）
    /**
     * Holds the pressed mask for one poll only, and is cleared by the next poll that sees no new
     * press.
     */
    public static int tapped;     // 连击：短时间内再次按下同一键

    private static int prevPressed; // 上一次的“刚按下”值（连击检测）
    /**
     * Counts polls since the last press that started a tap sequence, and is compared against 6 to
     * decide a repeat.
     */
    private static int holdFrames;   // 距上一次按下的帧数

    // 通过 press() 累积的按键掩码，队列为空时作为当前输入
    public static int active;

    /**
     * A six-slot ring buffer that keeps one slot empty to tell full from empty, so at most five
     * masks wait at once.
     */
    private static int[] queue = new int[6];
    private static int writePos, readPos; // 环形缓冲区的写/读指针

    public static void reset() {
        held = 0;
        pressed = 0;
        released = 0;
        tapped = 0;
        prevPressed = 0;
        holdFrames = 0;
        active = 0;
        for (int i = 0; i < 6; i++) {
            queue[i] = 0;
        }
        readPos = 0;
        writePos = 0;
    }

    /**
     * Keeps only the bits set in mask, applying the same AND to every field, including the frame
     * counter and the queued entries.
     */
    public static void clearBits(int mask) {
        pressed &= mask;
        held &= mask;
        released &= mask;
        tapped &= mask;
        prevPressed &= mask;
        holdFrames &= mask;
        active &= mask;
        for (int i = 0; i < 6; i++) {
            queue[i] &= mask;
        }
    }

    /**
     * Returns false and drops the code when the buffer is full; press() ignores that result.
     */
    public static boolean enqueue(int code) {
        // full?
        if ((writePos + 1) % 6 == readPos) {
            return false;
        }
        queue[writePos] = code;
        writePos = (writePos + 1) % 6;
        return true;
    }

    private static int dequeue() {
        // empty?
        if (writePos == readPos) {
            return active;
        }
        int c = queue[readPos];
        readPos = (readPos + 1) % 6;
        return c;
    }

    /**
     * 帧轮询推进,会自动把 pressed/released 提取出来
     */
    public static void poll() {
        int cur = dequeue();

        // With held 0x0001 and cur 0x0003, pressed becomes 0x0002, released 0, and held 0x0003.
        pressed = ~held & cur;
        released = held & ~cur;
        held = cur;

        holdFrames++;

        if (pressed != 0) {
            // A second identical press within fewer than 6 polls of the first counts as a tap;
            // clearing prevPressed makes a third press start a new sequence.
            if (prevPressed != 0
                    && holdFrames < 6
                    && prevPressed == pressed) {
                // 连点
                tapped = pressed;
                prevPressed = 0;
            } else {
                // 重设连点状态
                holdFrames = 0;
                tapped = 0;
                prevPressed = pressed;
            }
        } else if (tapped != 0) {
            tapped = 0;
        }
    }

    /**
     * 查询 按住
     * check whether the specify key is "hold"
     *
     * @param mask key code
     * @return true(down at this frame, including just pressed)<br>false(not down)
     */
    public static boolean isHeld(int mask) {
        return (held & mask) != 0;
    }

    public static final void press(int code) {
        active |= code;
        enqueue(active);
    }

    /**
     * have some key been pressed
     */
    public static boolean anyPressed() {
        return pressed != 0;
    }

    /**
     * check whether the specify key is "pressed"
     *
     * @param mask key code; 0 checks that no key was pressed
     * @return true<br>false
     */
    public static boolean isPressed(int mask) {
        // A zero mask asks whether no key was pressed this frame; otherwise any matching bit is
        // enough.
        if ((mask == 0) && pressed == 0) {
            return true;
        }
        return (pressed & mask) != 0;
    }

    /**
     * 从符号获得掩码
     *
     * @param keyCode
     * @return 失败则返回 0
     */
    public static int keyToMask(int keyCode) {
        // Several key codes share one bit, and any unlisted code gives 0, which matches no key.
        switch (keyCode) {
            case -1:
                return 0x8000;
            case 50:
            case 1:
                return 0x0001;
            case 56:
            case 2:
                return 0x0002;
            case 52:
            case 3:
                return 0x0004;
            case 54:
            case 4:
                return 0x0008;
            case 5:
                return 0x4000;
            case 6:
                return 0x1000;
            case 7:
                return 0x2000;
            case 42:
                return 0x0400; //*
            case 35:
                return 0x0800; //#
            case 48:
                return 0x0010; //0
            case 49:
                return 0x0020; //1
            case 51:
                return 0x0040; //3
            case 53:
                return 0x0080; //5
            case 55:
                return 0x0100; //7
            case 57:
                return 0x0200; //9
            default:
                break;
        }
        return 0;
    }

}
