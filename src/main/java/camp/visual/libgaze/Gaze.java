package camp.visual.libgaze;

/**
 * The library's name; its simple name serves as the log tag of the image classes.
 */
public class Gaze {
}
