/*
 * Adapts a Kotlin one-argument function into a LiveData Observer by forwarding each changed value
 * to it. Equality and hashing delegate to the wrapped function, so two wrappers around equal
 * functions count as the same observer. Kind 0 expects the callback to be a ChannelClickListener
 * and casts it before every use; any other type fails with ClassCastException. Every other kind
 * uses the callback as a plain Function1.
 */
package app.ui;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

public final class CallbackObserver implements Observer {
    public final int kind;
    public final Function1 callback;

    public CallbackObserver(int kind, Function1 callback) {
        this.kind = kind;
        this.callback = callback;
    }

    /**
     * Other instances' equals calls this method, so it must return the same object that this
     * instance compares and hashes.
     */
    public final Function1 getCallback() {
        switch (this.kind) {
            case 0:
                return (ChannelClickListener) this.callback;
            default:
                return this.callback;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // Only this instance's kind picks the branch, so wrappers of different kinds are equal
        // whenever their callbacks are equal.
        switch (this.kind) {
            case 0:
                if (obj instanceof Observer && (obj instanceof CallbackObserver)) {
                    return ((ChannelClickListener) this.callback).equals(((CallbackObserver) obj).getCallback());
                }
                return false;
            default:
                if (obj instanceof Observer && (obj instanceof CallbackObserver)) {
                    return this.callback.equals(((CallbackObserver) obj).getCallback());
                }
                return false;
        }
    }

    @Override
    public final int hashCode() {
        // Hashes the callback alone, which keeps hashCode consistent with equals.
        switch (this.kind) {
            case 0:
                return ((ChannelClickListener) this.callback).hashCode();
            default:
                return this.callback.hashCode();
        }
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                ((ChannelClickListener) this.callback).invoke(obj);
                return;
            default:
                this.callback.invoke(obj);
                return;
        }
    }
}
