package com.elviza.object;

/**
 * Told on the main thread when an Account call starts and when its result is in.
 */
public interface RunController {
	void start();

	void end();
}
