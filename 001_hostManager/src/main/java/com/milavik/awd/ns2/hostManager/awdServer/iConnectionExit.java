package com.milavik.awd.ns2.hostManager.awdServer;

/**
 * A hook that transforms byte payloads crossing the host connection, with one method for each
 * direction.
 */
public interface iConnectionExit {
    /**
     * Transforms data that is about to be sent to the host.
     * @param data outgoing bytes
     * @return the bytes to send
     */
    public byte[] toHost(byte[] data);

    /**
     * Transforms data that has been received from the host.
     * @param data incoming bytes
     * @return the bytes to pass on
     */
    public byte[] fromHost(byte[] data);

}
