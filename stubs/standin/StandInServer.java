// Stand-in for the server that loads a plug-in, not a Bukkit server; see README.md.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads the plug-in named by plugin.yml on the classpath and drives it from console lines. The
 * server is also the console, which has every permission.
 */
public class StandInServer implements Server, PluginManager, CommandSender {

    private record EventMethod(Listener listener, Method method, EventHandler handler) {}

    private final File dir;
    private final PrintStream out;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<EventMethod> eventMethods = new ArrayList<>();
    private final Map<String, OnlinePlayer> players = new HashMap<>();
    private JavaPlugin plugin;

    /** Data folders go under dir/plugins; everything shown goes to out. */
    public StandInServer(File dir, PrintStream out) {
        this.dir = dir;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        // One line a log record, as a server console shows it: "INFO [ItemDelete] ..."
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s [%3$s] %5$s%n");
        StandInServer server = new StandInServer(new File("."), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            server.handle(line);
        }
        server.stop();
    }

    public void start() throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        // Only command names are registered; Bukkit also registers the aliases plugin.yml lists.
        for (String name : description.getCommands().keySet()) {
            commands.put(name.toLowerCase(), new PluginCommand());
        }
        plugin = Class.forName(description.getMain()).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(dir, "plugins/" + description.getName()));
        plugin.onEnable();
    }

    public void stop() {
        // Bukkit also unregisters the plug-in's listeners on disable; eventMethods keeps them
        // here.
        plugin.onDisable();
    }

    /** One console line; a mistyped one prints its error and the server goes on. */
    public void handle(String line) {
        if (line.isBlank()) {
            return;
        }
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "join" -> players.put(a[1], new OnlinePlayer(a[1], a.length > 2 ? a[2] : "world"));
                case "perm" -> player(a[1]).permissions.add(a[2]);
                case "give" -> {
                    ItemStack item = new ItemStack(Material.valueOf(a[3].toUpperCase()));
                    if (a.length > 4) {
                        item.setItemMeta(new DisplayName(line.trim().split("\\s+", 5)[4]));
                    }
                    player(a[1]).slots[Integer.parseInt(a[2])] = item;
                }
                case "click" -> {
                    OnlinePlayer player = player(a[1]);
                    // Bottom slots map to raw minus the top size, in order, whereas Bukkit's view
                    // also reorders the player inventory. With nothing open, the top is empty here
                    // rather than a crafting grid.
                    int raw = Integer.parseInt(a[2]), top = player.open.length;
                    ItemStack[] slots = raw < top ? player.open : player.slots;
                    InventoryClickEvent event = new InventoryClickEvent(player, slots, raw < top ? raw : raw - top, raw, ClickType.valueOf(a[3].toUpperCase()));
                    callEvent(event);
                    ItemStack item = event.getCurrentItem();
                    out.println("click " + (event.isCancelled() ? "cancelled" : "allowed") + ", slot " + raw + ": " + (item == null ? "empty" : item.getType()));
                }
                case "open" -> player(a[1]).open = player(a[2]).slots;
                case "quit" -> {
                    callEvent(new PlayerQuitEvent(player(a[1])));
                    players.remove(a[1]);
                }
                case "as" -> dispatch(player(a[1]), Arrays.copyOfRange(a, 2, a.length));
                default -> dispatch(this, a);
            }
        } catch (RuntimeException e) {
            out.println("Error: " + e);
        }
    }

    private OnlinePlayer player(String name) {
        return Objects.requireNonNull(players.get(name), "no player " + name);
    }

    private void dispatch(CommandSender sender, String[] words) {
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            out.println("Unknown command");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase());
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods; Bukkit also takes the listener class's own non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler != null && method.getParameterCount() == 1) {
                eventMethods.add(new EventMethod(listener, method, handler));
            }
        }
        eventMethods.sort(Comparator.comparing(m -> m.handler().priority()));
    }

    /** Runs the handlers that take this event, by priority. */
    public void callEvent(Event event) {
        for (EventMethod m : eventMethods) {
            boolean skip = m.handler().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled();
            if (!skip && m.method().getParameterTypes()[0].isInstance(event)) {
                try {
                    m.method().invoke(m.listener(), event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // Bukkit logs a handler's exception and runs the rest; here it stops the event
                    // and handle prints it as an error.
                    throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                }
            }
        }
    }

    @Override
    public void sendMessage(String message) {
        out.println(message);
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    private record DisplayName(String getDisplayName) implements ItemMeta {

        @Override
        public boolean hasDisplayName() {
            return true;
        }
    }

    /** The offline-mode UUID keeps a player's id the same on joining again. */
    private class OnlinePlayer implements Player {

        private final String name;
        private final World world;
        private final Set<String> permissions = new HashSet<>();
        private final ItemStack[] slots = new ItemStack[41];
        private ItemStack[] open = {};

        OnlinePlayer(String name, String worldName) {
            this.name = name;
            this.world = () -> worldName;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        @Override
        public boolean hasPermission(String node) {
            // Only nodes given with perm; Bukkit also grants permissions plugin.yml declares with
            // default true.
            return permissions.contains(node);
        }

        @Override
        public UUID getUniqueId() {
            return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public World getWorld() {
            return world;
        }

        @Override
        public Location getLocation() {
            return new Location();
        }

        @Override
        public void playSound(Location location, Sound sound, float volume, float pitch) {
            out.println("[" + name + "] sound " + sound);
        }
    }
}
