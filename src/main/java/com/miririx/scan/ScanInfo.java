/*
 * Holds the four string fields read from a scanned code, each with a plain getter and setter.
 * Every field stays null until it is set, and the port is kept as text and never parsed.
 */
package com.miririx.scan;

/**
 * What a scanned QR code carries: the ticket, its kind and the host that checks it.
 */
public class ScanInfo {
    private String ticket;
    private String login_host;
    private String login_port;
    private String type;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getLogin_host() {
        return login_host;
    }

    public void setLogin_host(String login_host) {
        this.login_host = login_host;
    }

    public String getLogin_port() {
        return login_port;
    }

    public void setLogin_port(String login_port) {
        this.login_port = login_port;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
