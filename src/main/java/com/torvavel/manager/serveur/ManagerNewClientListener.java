/*
 * Gives each newly connected client its own fresh set of message listeners, so every message that
 * client sends is offered to each of them; disconnection does nothing.
 */
package com.torvavel.manager.serveur;

import com.torvavel.serveur.Client;
import com.torvavel.serveur.INewClientListener;

public class ManagerNewClientListener implements INewClientListener {

    /**
     * Each listener checks its own prefix. Status and STATUS_AUTO stay distinct because startsWith
     * is case-sensitive.
     */
    public void newClientConnection(Client c) {
        c.addListener(new CollecteurStartListener());
        c.addListener(new TeleCollecteurStartListener());
        c.addListener(new PlanificateurStartListener());
        c.addListener(new RoomServiceStartListener());
        c.addListener(new ComEngineStartListener());
        c.addListener(new SipServiceStartListener());
        c.addListener(new ManagerKillListener());
        c.addListener(new ManagerStatusListener());
        c.addListener(new ManagerAutonomeCommandListener());
        c.addListener(new ManagerStatusAutonome());
    }

    /**
     * No listeners are removed when a client disconnects.
     */
    public void delClientConnection(Client c) {
    }

}
