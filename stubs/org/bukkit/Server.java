// Stand-in for a Bukkit game server: loads the plug-in that plugin.yml names, ticks its scheduler and runs console lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final List<Player> players = new ArrayList<Player>();
	private final CommandSender console = new CommandSender() {
		public void sendMessage(String message) {
			System.out.println(message);
		}

		public boolean isOp() {
			return true;
		}
	};
	private final Map<?, ?> commands;
	private final JavaPlugin plugin;
	private boolean stopped;

	public Server(String... names) throws Exception {
		Bukkit.server = this;
		for (final String name : names)
			players.add(new Player() {
				public String getName() {
					return name;
				}

				public void sendMessage(String message) {
					System.out.println("[" + name + "] " + message);
				}

				public boolean isOp() {
					return false;
				}
			});
		Map<?, ?> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		commands = (Map<?, ?>) description.get("commands");
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).newInstance();
		plugin.init(new File("plugins", (String) description.get("name")));
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		while (!server.stopped) {
			while (in.ready() && !server.stopped)
				server.dispatchCommand(server.console, in.readLine());
			server.scheduler.tick();
			Thread.sleep(50);
		}
	}

	public CommandSender getConsoleSender() {
		return console;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public List<Player> getOnlinePlayers() {
		return players;
	}

	/**
	 * Unlike Bukkit, which would run commands such as say and give, this stub only prints other
	 * lines after "> ". Here stop just calls onDisable and sets a flag instead of shutting the
	 * server down.
	 */
	public void dispatchCommand(CommandSender sender, String line) {
		String[] words = line.trim().split(" +");
		if (commands.containsKey(words[0]))
			plugin.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
		else if (words[0].equals("stop")) {
			plugin.onDisable();
			stopped = true;
		} else
			System.out.println("> " + line);
	}
}
