package com.milavik.awd.ns2.hostManager.awdServer;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The thread-safe queue of usage records between awdUsage and the awdUsageEventManager
 * (add, poll which gives null when empty, size).
 */
public class awdUsageQueue extends ConcurrentLinkedQueue {
}
