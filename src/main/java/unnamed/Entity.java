package unnamed;

/**
 * Animation ids of a world object by state and direction:
 * stateFrames[state][direction], direction 0 none, 1-4 up/down/left/right,
 * 5-8 up-left/up-right/down-left/down-right. Ship and enemy blocks share
 * this layout.
 */
public interface Entity {
    short[][] stateFrames = {
            {0, 0, 0, 0, 0, 0, 0, 0, 0},    // 0 normal
            {9, 9, 9, 9, 9, 9, 9, 9, 9},    // 1 destroyed
            {0, 1, 2, 3, 4, 5, 6, 7, 8},    // 2 idle
            {0, 1, 2, 3, 4, 5, 6, 7, 8},    // 3 flying
            {0, 1, 2, 3, 4, 5, 6, 7, 8},    // 4 bombing
            {0, 0, 0, 0, 0, 0, 0, 0, 0}     // 5 entering
    };
}
