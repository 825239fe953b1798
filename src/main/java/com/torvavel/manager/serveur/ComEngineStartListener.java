/*
 * Logs and asks App to start the Com engine when a client message begins with startComEngine; null
 * or other messages are ignored.
 */
package com.torvavel.manager.serveur;

import com.torvavel.manager.App;
import com.torvavel.manager.LogDebugTorvavel;
import com.torvavel.serveur.IMessageListener;
import com.torvavel.serveur.MessageEvent;

public class ComEngineStartListener implements IMessageListener {

    public void receivingMessage(MessageEvent m) {
        // A prefix match, so any text after startComEngine still triggers the start.
        if (m.getMessage()!=null && m.getMessage().startsWith("startComEngine")) {
            LogDebugTorvavel.log.info("start du Com engine");
            App.startComEngine();
        }
    }
}
