package com.valnorix.merchantclient.connection;

/**
 * Connection flags shared by the receivers. lost is set when the network drops.
 */
public final class ConnectionState {
    public static boolean lost = false;
}
