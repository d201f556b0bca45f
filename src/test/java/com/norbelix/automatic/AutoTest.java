package com.norbelix.automatic;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Calendar;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.*;

// One stand-in server with players Steve and Alex, enabled once (up to a minute's wait); the tests run in order on it.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AutoTest {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one: Sunday is 1, so DIAS[0] is Domingo.
	 */
	static final String[] DIAS = { "Domingo", "Segunda", "Terca", "Quarta", "Quinta", "Sexta", "Sabado" };
	static final File CONFIG = new File("plugins/Automaticator/config.yml");
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@BeforeAll
	static void enable() throws Exception {
		// Deleted so that enabling must write the default config again, which the first test
		// compares.
		CONFIG.delete();
		// Redirected before the server exists, so output from onEnable is captured too.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		new Server("Steve", "Alex");
	}

	static String run(CommandSender sender, String line) throws Exception {
		out.reset();
		Bukkit.getServer().dispatchCommand(sender, line);
		return out.toString("UTF-8");
	}

	static String ticks(int count) throws Exception {
		out.reset();
		for (int i = 0; i < count; i++)
			Bukkit.getScheduler().tick();
		return out.toString("UTF-8");
	}

	// Hora holds this minute and the next two, Dia today and tomorrow: after the wait for second 0 they match.
	static String reload(String repeat) throws Exception {
		Calendar now = Calendar.getInstance();
		// DAY_OF_WEEK runs 1 to 7. For Saturday (7), hoje gets Sabado and then Domingo through 7 %
		// 7, and outro gets Segunda, two days ahead, so outro never runs today.
		int dia = now.get(Calendar.DAY_OF_WEEK);
		String hora = "";
		// %tR prints HH:mm, so at 09:59 the loop builds " 09:59 10:00 10:01".
		for (int i = 0; i < 3; i++, now.add(Calendar.MINUTE, 1))
			hora += String.format(" %tR", now);
		Files.write(CONFIG.toPath(), ("Comandos:\n"
				+ "  hoje: {Hora: '" + hora.trim() + "', Dia: " + DIAS[dia - 1] + " " + DIAS[dia % 7]
				+ ", Comandos: ['/say oi', 'give $player pao']}\n"
				+ "  outro: {Hora: '" + hora.trim() + "', Dia: " + DIAS[(dia + 1) % 7] + ", Comandos: ['say outro']}\n"
				+ "Repeat:\n  aviso: {Tempo: 1, Comandos: ['say " + repeat + "']}\n").getBytes("UTF-8"));
		return run(Bukkit.getConsoleSender(), "automaticator reload");
	}

	@Test
	@Order(1)
	void enableWritesTheDefaultConfig() throws Exception {
		assertArrayEquals(Files.readAllBytes(new File("classes/config.yml").toPath()), Files.readAllBytes(CONFIG.toPath()));
	}

	@Test
	@Order(2)
	void scheduledCommandsRunOnTheirDayAndMinute() throws Exception {
		reload("repetido");
		String hoje = "> say oi\n\u00A7bTask hoje executado!\n> give Steve pao\n> give Alex pao\n";
		assertEquals(hoje, ticks(1));
		// At half the tick rate, the next minute still runs, once.
		Thread.sleep(60000 - System.currentTimeMillis() % 60000);
		assertEquals(hoje, ticks(600));
	}

	@Test
	@Order(3)
	void repeaterRunsEveryTempoMinutes() throws Exception {
		reload("repetido");
		// Tempo 1 means 1200 ticks, so there is no output through tick 1199 and the output comes
		// on tick 1200.
		assertFalse(ticks(1199).contains("repetido"));
		assertEquals("> say repetido\n\u00A7bTask repeater aviso executado!\n", ticks(1));
	}

	@Test
	@Order(4)
	void commandRefusesPlayersShowsHelpAndReloads() throws Exception {
		assertEquals("[Steve] \u00A7aVoce nao tem permissao!\n", run(Bukkit.getOnlinePlayers().get(0), "automaticator"));
		assertTrue(run(Bukkit.getConsoleSender(), "automaticator").contains("/automaticator reload"));
		assertTrue(reload("mudado").contains("Config recarregada"));
		// Splitting on the echoed line gives two parts only when it appears exactly once in the
		// minute.
		assertEquals(2, ticks(1200).split("> say mudado").length);
	}

	@Test
	@Order(5)
	void stopCancelsTheRepeaters() throws Exception {
		run(Bukkit.getConsoleSender(), "stop");
		// stop only calls onDisable, and these ticks still run the scheduler, so no output means
		// the plug-in cancelled its repeaters.
		assertFalse(ticks(1200).contains("Task repeater"));
	}

	@Test
	void hourMinuteAndDayRules() {
		Auto auto = new Auto();
		assertEquals(8, auto.getHora("08:05"));
		assertEquals(5, auto.getMin("08:05"));
		assertEquals(0, auto.getHora("00:00"));
		assertEquals(0, auto.getMin("00:00"));
		assertEquals(10, auto.getHora("10:20"));
		assertEquals(20, auto.getMin("10:20"));
		for (int i = 1; i <= 7; i++)
			assertEquals(DIAS[i - 1], auto.dia(i));
		// Day numbers outside 1 to 7 give an empty string.
		assertEquals("", auto.dia(8));
	}
}
