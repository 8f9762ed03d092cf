package com.ixnodor.agent.app.mobile;

/**
 * Stand-in for the monitoring agent's CPU and memory sampler (outside code, not served). Sampling
 * the device is not part of the stand-in: the thread ends at once.
 */
public class AndroidCpuMemMonitor extends Thread {

	@Override
	public void run() {
	}
}
