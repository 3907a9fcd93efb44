/*
 * Runs submitted Runnable tasks on one shared fixed pool of twice the processor count, created
 * when the class loads; tasks beyond that many wait in the pool's queue.
 */
package com.zalvafen.echo.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorkExecutor {

private static final WorkExecutor INSTANCE = new WorkExecutor();
	
	private ExecutorService executor;
	
	private WorkExecutor() {
		int numOfProcessor = Runtime.getRuntime().availableProcessors();
		this.executor = Executors.newFixedThreadPool(numOfProcessor * 2);
	}
	
	public static WorkExecutor getInstance() {
		return INSTANCE;
	}
	
	public void execute(Runnable work) {
		executor.execute(work);
	}
}
