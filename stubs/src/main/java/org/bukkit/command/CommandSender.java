// Stand-in for the Bukkit API: whoever sends commands and receives messages. What it receives is
// printed with its name in front and kept, so that tests can read it.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

public class CommandSender {
    /** Every line received: messages as text, components as JSON, sounds as "sound NAME volume pitch". */
    public final List<String> received = new ArrayList<>();
    private final String name;
    private boolean op;

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Operators hold every permission; others hold none. */
    public boolean hasPermission(String permission) {
        return op;
    }

    public void sendMessage(String message) {
        receive(message);
    }

    protected void receive(String line) {
        received.add(line);
        System.out.println("[" + name + "] " + line);
    }
}
