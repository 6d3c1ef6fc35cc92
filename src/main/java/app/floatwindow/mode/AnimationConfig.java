package app.floatwindow.mode;

/**
 * The side of the screen a float window sits on, and so the side its animations start from.
 */
public enum AnimationConfig {
    /**
     * LEFT is the FloatConfig default; RIGHT anchors a window to the end edge.
     */
    LEFT,
    RIGHT
}
