// Stand-in for the Bukkit API; see README.md.
package org.bukkit.command;

public final class PluginCommand extends Command {

    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** A command whose plugin set no executor does nothing. */
    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // Bukkit also checks permission and prints usage on false.
        return executor != null && executor.onCommand(sender, this, commandLabel, args);
    }
}
