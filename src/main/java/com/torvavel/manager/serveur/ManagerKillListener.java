/*
 * Ends the whole manager process with exit status 0 when a client message begins with kill.
 */
package com.torvavel.manager.serveur;

import com.torvavel.manager.LogDebugTorvavel;
import com.torvavel.serveur.IMessageListener;
import com.torvavel.serveur.MessageEvent;

public class ManagerKillListener implements IMessageListener {

    public void receivingMessage(MessageEvent m) {
        // A prefix match, so a message like killall also exits.
        if (m.getMessage()!=null && m.getMessage().startsWith("kill")) {
            LogDebugTorvavel.log.info("Kill du manager");
            System.exit(0);
        }
    }
}
