/*
 * Turns client messages beginning with AUTO into starting or stopping App's autonomous mode.
 */
package com.torvavel.manager.serveur;

import com.torvavel.manager.App;
import com.torvavel.serveur.IMessageListener;
import com.torvavel.serveur.MessageEvent;

public class ManagerAutonomeCommandListener implements IMessageListener {

    public void receivingMessage(MessageEvent m) {
        if (m.getMessage()==null || !m.getMessage().startsWith("AUTO")) return;
        // Only the exact text AUTO:START starts the mode, and only if it is not already running;
        // any other AUTO message, such as AUTO:STOP or AUTOX, stops it.
        if (m.getMessage().equals("AUTO:START")) {
            if (!App.isAutonome()) App.startAutonome();
        } else {
            App.stopAutonome();
        }
    }
}
