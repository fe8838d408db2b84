/*
 * Callbacks a background task uses to report its start, progress, success and failure to its
 * caller.
 */
package com.evtanor.rents.models;

public interface OnAsyncTaskListener {
	public void onStarted(Object task);

	public void onSuccess(Object task);

	public void onProgress(Double progress, Object task);

	public void onFailure(Boolean isCancelled, Object task);
}
