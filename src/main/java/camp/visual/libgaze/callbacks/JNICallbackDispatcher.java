package camp.visual.libgaze.callbacks;

/**
 * Handed to the native tracker, which keeps a reference to it for its callbacks.
 */
public class JNICallbackDispatcher {
}
