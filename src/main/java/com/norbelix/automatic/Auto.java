/*
 * Runs console commands on a schedule read from the config: entries under "Comandos" fire at
 * listed hour:minute times on listed weekdays, and entries under "Repeat" fire every set number of
 * minutes. onEnable waits for second 0 of a minute. It then starts one repeating check for the
 * timed entries and one repeating task per Repeat entry, keeping their ids in task and repeats so
 * reload and disable can cancel them. The timed check turns the weekday into a name with dia and
 * parses times with getHora and getMin. The reload command cancels the check and calls onEnable
 * again.
 */
package com.norbelix.automatic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Auto extends JavaPlugin {

	/**
	 * Id of the per-second check for timed entries; reload cancels it before onEnable stores a new
	 * one.
	 */
	private int task = 0;
	/**
	 * Minute count since the epoch at the last check that went past the guard, so each minute is
	 * handled at most once.
	 */
	private long ultimo = 0;
	/**
	 * Ids of the Repeat tasks, cleared and refilled on each onEnable.
	 */
	private List<Integer> repeats = new ArrayList<Integer>();

	/**
	 * Rodar quando carregar o plugin.
	 */
	public void onEnable() {
		saveDefaultConfig();
		final Auto plugin = this;

		// The command task compares only hour and minute, and its first run is moved to second 0.
		if (Calendar.getInstance().get(Calendar.SECOND) != 0) {
			Bukkit.getConsoleSender().sendMessage("§a[Automaticator] Sincronizando tempo...");
			
			// At second 45 this reports 15 seconds.
			int temporestante = 60 - Calendar.getInstance().get(Calendar.SECOND);
			Bukkit.getConsoleSender().sendMessage("§a[Automaticator] O servidor vai parar por "+temporestante+" segundos, ate o horario ficar cravado.");
			
			// Espera ativa ate o inicio do proximo minuto
			while (Calendar.getInstance().get(Calendar.SECOND) != 0) {
				
			}
			
			Bukkit.getConsoleSender().sendMessage("§a[Automaticator] Tempo sincronizado");
		}

		// 20 ticks is one second at full tick rate. The check runs each time, but only once per
		// wall-clock minute, so a slow server skips no minute. The delay of 0 makes the first
		// check run on the next tick.
		task = Bukkit.getScheduler().scheduleSyncRepeatingTask(this,
				new Runnable() {
					public void run() {
						Calendar agora = Calendar.getInstance();
						int dia = agora.get(Calendar.DAY_OF_WEEK);
						// Epoch millis divided by 60000 changes value once per minute, e.g. 120000
						// and 179999 both give 2.
						long minuto = agora.getTimeInMillis() / 60000;
						if (minuto == ultimo)
							return;
						ultimo = minuto;

						for (String key : plugin.getConfig()
								.getConfigurationSection("Comandos")
								.getKeys(false)) {
							// Entries without both Hora and Dia are skipped.
							if (plugin.getConfig().getString("Comandos." + key + ".Hora") == null
									|| plugin.getConfig().getString("Comandos." + key + ".Dia") == null)
								continue;
							// Hora and Dia are space-separated lists, and every time is tried with
							// every day name. So "08:00 20:00" with "Segunda Sexta" fires at both
							// times on both days.
							for (String tempo : plugin.getConfig()
									.getString("Comandos." + key + ".Hora")
									.split(" "))
								for (String dias : plugin.getConfig()
										.getString("Comandos." + key + ".Dia")
										.split(" "))
									if (tempo != null
											&& dias.equalsIgnoreCase(dia(dia))) {
										int hora = getHora(tempo);

										if (agora.get(Calendar.HOUR_OF_DAY) == hora) {
											int minu = getMin(tempo);

											if (agora.get(Calendar.MINUTE) == minu) {
												for (String rodar : plugin
														.getConfig()
														.getStringList(
																"Comandos."
																		+ key
																		+ ".Comandos")) {
													if (rodar.startsWith("/"))
														rodar = rodar
																.substring(1);
													// A command containing $player is dispatched once
													// per online player with the name put in, and logs
													// no "executado" line.
													if (rodar.contains("$player")) {
														for (Player p : Bukkit.getOnlinePlayers()) {
															if (p != null)
																Bukkit.getServer()
																		.dispatchCommand(
																				Bukkit.getConsoleSender(),
																				rodar.replace(
																						"$player",
																						p.getName()));
														}

														continue;
													}

													Bukkit.getServer()
															.dispatchCommand(
																	Bukkit.getConsoleSender(),
																	rodar);
													Bukkit.getServer()
															.getConsoleSender()
															.sendMessage(
																	"\u00A7bTask "
																			+ key
																			+ " executado!");
												}
											}
										}
									}
						}
					}
				}, 0L, 20);// 1 segundo

		// Cancels the tasks from an earlier onEnable, so a reload does not leave two copies of
		// each repeater running.
		for (Integer t : repeats) {
			Bukkit.getScheduler().cancelTask(t);
		}

		repeats.clear();

		for (final String key : plugin.getConfig()
				.getConfigurationSection("Repeat").getKeys(false)) {
			// Tempo is in minutes, and 20 ticks times 60 makes ticks per minute, so Tempo 5 gives
			// 6000 ticks for both the first delay and the period.
			int t = Bukkit.getScheduler().scheduleSyncRepeatingTask(this,
					new Runnable() {
						public void run() {
							for (String rodar : plugin.getConfig()
									.getStringList("Repeat." + key + ".Comandos")) {
								if (rodar.startsWith("/"))
									rodar = rodar.substring(1);
								if (rodar.contains("$player")) {
									for (Player p : Bukkit.getOnlinePlayers()) {
										if (p != null)
											Bukkit.getServer()
													.dispatchCommand(
															Bukkit.getConsoleSender(),
															rodar.replace(
																	"$player",
																	p.getName()));
									}
									continue;
								}

								Bukkit.getServer().dispatchCommand(
										Bukkit.getConsoleSender(), rodar);
								Bukkit.getServer()
										.getConsoleSender()
										.sendMessage(
												"\u00A7bTask repeater " + key
														+ " executado!");
							}
						}
					},
					20 * 60 * plugin.getConfig().getInt(
							"Repeat." + key + ".Tempo"),
					20 * 60 * plugin.getConfig().getInt(
							"Repeat." + key + ".Tempo"));

			repeats.add(t);
		}
	}

	/**
	 * Rodar quando desabilitar o plugin.
	 */
	public void onDisable() {
		for (Integer t : repeats) {
			Bukkit.getScheduler().cancelTask(t);
		}

		repeats.clear();
	}

	/**
	 * @param tempo
	 * @return hora exata fornecida pela string.
	 */
	public int getHora(String tempo) {
		// Takes the text before the first colon and strips leading zeros but keeps a last digit,
		// so "08:30" gives 8 and "00:15" gives 0.
		String hora = tempo.split("\\:")[0];
		if (!hora.contains("0"))
			return Integer.parseInt(hora);
		else
			while (hora.startsWith("0") && hora.length() != 1)
				hora = hora.substring(1);

		return Integer.parseInt(hora);
	}

	/**
	 * @param tempo
	 * @return minuto exato fornecido pela string.
	 */
	public int getMin(String tempo) {
		// Takes the text after the first colon, so "08:05" gives 5; a time with no colon throws
		// ArrayIndexOutOfBoundsException here.
		String minuto = tempo.split("\\:")[1];
		if (!minuto.contains("0"))
			return Integer.parseInt(minuto);
		else
			while (minuto.startsWith("0") && minuto.length() != 1)
				minuto = minuto.substring(1);

		return Integer.parseInt(minuto);
	}

	/**
	 * @param _diaSemana
	 * @return nome do dia da semana.
	 */
	public String dia(int _diaSemana) {
		String diaSemana = null;
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The names are unaccented,
		// the Dia values are matched without regard to case, and any other number gives an empty
		// string.
		switch (_diaSemana) {
		case 1:
			diaSemana = "Domingo";
			break;
		case 2:
			diaSemana = "Segunda";
			break;
		case 3:
			diaSemana = "Terca";
			break;
		case 4:
			diaSemana = "Quarta";
			break;
		case 5:
			diaSemana = "Quinta";
			break;
		case 6:
			diaSemana = "Sexta";
			break;
		case 7:
			diaSemana = "Sabado";
			break;
		default:
			diaSemana = "";
			break;
		}
		return diaSemana;
	}

	/**
	 * Comando do plugin.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel,
			String[] args) {
		// Only operators may use the command.
		if (!sender.isOp()) {
			sender.sendMessage("§aVoce nao tem permissao!");
			return false;
		}

		if (args.length == 0) {
			sender.sendMessage("§6Comandos:");
			sender.sendMessage("§7/automaticator reload §6- Recarregar config");
			return false;
		}

		if (args[0].equalsIgnoreCase("reload")) {
			reloadConfig();

			// Cancels the timed check before onEnable schedules a fresh one, which then reads the
			// reloaded config.
			Bukkit.getScheduler().cancelTask(task);
			task = 0;

			if (Calendar.getInstance().get(Calendar.SECOND) != 0) {
				sender.sendMessage("§a[Automaticator] Sincronizando tempo...");
				
				int temporestante = 60 - Calendar.getInstance().get(Calendar.SECOND);
				sender.sendMessage("§a[Automaticator] O servidor vai parar por "+temporestante+" segundos, ate o horario ficar cravado.");
				
				// onEnable itself holds the server until second 0, so the messages above warn the
				// sender first.
				onEnable();
				
				sender.sendMessage("§a[Automaticator] Tempo sincronizado");
				sender.sendMessage("§a[Automaticator] Config recarregada");
			} else {
				onEnable();
				sender.sendMessage("§a[Automaticator] Config recarregada");
			}
			return true;
		}

		return false;
	}
}
