// Stand-in for Play services' Task (com.google.android.gms.tasks), part of the Google sign-in
// stand-ins: the result of a finished operation, or the exception it failed with.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    /** The result; throws the failure when it is an {@code exceptionType}. */
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
