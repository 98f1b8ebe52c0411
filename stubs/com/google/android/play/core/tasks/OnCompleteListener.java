// Stands in for the Play asset-delivery library, which the registries here do not serve.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
