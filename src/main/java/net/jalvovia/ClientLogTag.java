/*
 * Empty class whose simple name is used as the log tag in ApiHttpClient.buildClient.
 */
package net.jalvovia;

public class ClientLogTag {}
