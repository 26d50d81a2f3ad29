/*
 * Generic callback that reports either a typed result or the exception that ended the work.
 */
package tw.valsavo.lib.pattern;

public interface ValsavoCompletionHandler<T> {
    void onSuccess(T object);
    void onFailure(Exception e);
}
