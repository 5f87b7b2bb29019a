/*
 * Contract for tasks that can be cancelled, removed, or handed a collection of peer tasks.
 */
package com.sylatia.haoxilib.thread;

import java.util.Collection;

public interface CancelableTask {

	boolean cancel(boolean mayInterruptIfRunning);

	void remove();

	void addListener(Collection<CancelableTask> queue);

}
