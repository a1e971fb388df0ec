/*
 * Contract for a handler that is initialized and then runs submitted Runnable tasks.
 */
package ad.mobo.rxjava.interfaces;

public interface IHandler {
    void submit(final Runnable runnable);

    public void init();
}
