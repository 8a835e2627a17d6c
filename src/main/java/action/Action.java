package action;

/**
 * A piece of work a confirm/cancel prompt offers; the callback runs it on confirm.
 */
public interface Action {
    void run();
}
