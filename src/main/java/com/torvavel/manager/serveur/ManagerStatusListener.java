/*
 * Replies start to any client message beginning with Status, signalling that the manager is
 * running, and replies erreur if handling fails.
 */
package com.torvavel.manager.serveur;

import com.torvavel.manager.LogDebugTorvavel;
import com.torvavel.serveur.IMessageListener;
import com.torvavel.serveur.MessageEvent;

import java.io.PrintWriter;
import java.util.logging.Level;

public class ManagerStatusListener implements IMessageListener {

    public void receivingMessage(MessageEvent m) {
        try {
            // The case-sensitive prefix check means STATUS_AUTO does not match here;
            // ManagerStatusAutonome answers it instead.
            if (m.getMessage()!=null && m.getMessage().startsWith("Status")) {
                PrintWriter p = new PrintWriter(m.getSource().getOut());
                p.write("start\r");
                p.flush();
            }
        }catch (Throwable t) {
            t.printStackTrace();
            LogDebugTorvavel.log.log(Level.SEVERE, "Erreur lors de la reception du message status dans le manager", t);
            PrintWriter p = new PrintWriter(m.getSource().getOut());
            p.write("erreur\r");
            p.flush();
        }
    }
}
