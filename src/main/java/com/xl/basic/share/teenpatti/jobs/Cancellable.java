/*
 * Contract for stopping a job; ShareStepTask keeps it as a flag.
 */
package com.xl.basic.share.teenpatti.jobs;

public interface Cancellable {
    void cancel();
}
