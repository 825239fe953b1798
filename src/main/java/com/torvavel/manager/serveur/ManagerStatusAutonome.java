/*
 * Answers a STATUS_AUTO query with start or stop, ending in a carriage return, depending on
 * whether App reports autonomous mode.
 */
package com.torvavel.manager.serveur;

import com.torvavel.manager.App;
import com.torvavel.serveur.IMessageListener;
import com.torvavel.serveur.MessageEvent;

import java.io.PrintWriter;

public class ManagerStatusAutonome implements IMessageListener {

    public void receivingMessage(MessageEvent m) {
        if (m.getMessage()==null || !m.getMessage().startsWith("STATUS_AUTO")) return;
        if (App.isAutonome()) {
            // The writer is flushed but not closed, because closing a PrintWriter would also close
            // the client's underlying output stream.
            PrintWriter p = new PrintWriter(m.getSource().getOut());
            p.write("start\r");
            p.flush();
        } else {
            PrintWriter p = new PrintWriter(m.getSource().getOut());
            p.write("stop\r");
            p.flush();
        }
    }
}
