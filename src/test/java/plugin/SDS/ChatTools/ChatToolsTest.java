/*
 * Drives the plug-in end to end by typing console lines such as join, chat and ctsudo into an
 * org.bukkit.Server built over a temporary plugins folder, then checking everything printed to
 * System.out, where console and per-player messages both land. Setting the server field to null
 * makes the next type call build a new Server, which enables the plug-in again against the files
 * already written. Time passes only through tick, which steps the scheduler by hand, so the
 * cooldown checks do not depend on the clock.
 */
package plugin.SDS.ChatTools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpsServer;

import update.UpdateServer;

// Runs the plug-in on the stand-in server in stubs/, as its console does
public class ChatToolsTest {

	/**
	 * A fresh folder for each test, so every test but the config one starts with no config.yml and
	 * the first enable writes the default.
	 */
	@Rule
	public TemporaryFolder plugins = new TemporaryFolder();

	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final PrintStream stdout = System.out;
	private Server server;

	@Before
	public void capturePrinted() throws Exception {
		// Autoflush and UTF-8 here match the decoding in type, so the section sign of colour codes
		// survives the round trip.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
	}

	@After
	public void restorePrinted() {
		System.setOut(stdout);
	}

	// Types the lines into the console, starting the server first if it is not running, and returns what is printed
	private String type(String... lines) throws Exception {
		// Clearing first makes the returned text cover only this call, including the enable output
		// when the Server is built here.
		printed.reset();
		if (server == null) {
			server = new Server(plugins.getRoot());
		}
		for (String line : lines) {
			server.handleLine(line);
		}
		return printed.toString("UTF-8");
	}

	private void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			// Called directly rather than by Server.main's 50 ms loop, so a test controls exactly
			// how many ticks pass.
			server.getScheduler().tick();
		}
	}

	@Test
	public void enablingWritesTheDefaultConfigAndKeepsAnEditedOne() throws Exception {
		// The first call builds the Server and enables the plug-in; a bare ctsudo from the console
		// then prints its usage line.
		String log = type("ctsudo");
		Path config = plugins.getRoot().toPath().resolve("ChatTools/config.yml");
		assertTrue(log.contains("Done making new config"));
		assertTrue(log.contains("Usage: /ctsudo <Player> <Message>"));
		// The written file must equal the jar's /res/config.yml byte for byte.
		assertArrayEquals(ByteStreams.toByteArray(getClass().getResourceAsStream("/res/config.yml")),
				Files.readAllBytes(config));

		String edited = "Settings:\n  Spam system:\n    enabled: false\n";
		Files.write(config, edited.getBytes("UTF-8"));
		// Forces a second enable, which must read the edited file rather than overwrite it.
		server = null;
		log = type("join Alex 0 0 0", "chat Alex a", "chat Alex b");
		assertFalse(log.contains("Making new config"));
		// With the spam system disabled, Alex's second line goes through with no cooldown.
		assertTrue(log.contains("<Alex> b"));
		assertEquals(edited, new String(Files.readAllBytes(config), "UTF-8"));
	}

	@Test
	public void cooldownHoldsANonOpOnAFirstStartUntilTheTimerCountsDown() throws Exception {
		// Alex is not op, so a second line within the cooldown is held, while Op can chat twice in
		// a row.
		String log = type("join Alex 0 0 0", "join Op 0 0 0 op", "chat Alex a", "chat Alex b", "chat Op c", "chat Op d");
		assertTrue(log.contains("<Alex> a"));
		assertTrue(log.contains("[to Alex] \u00A7cPlease wait 3 seconds until you chat again."));
		assertFalse(log.contains("<Alex> b"));
		assertTrue(log.contains("<Op> d"));

		tick(40);
		// After 40 ticks the wait is still reported as 1 second; the 41st tick lets the next line
		// through.
		assertTrue(type("chat Alex e").contains("Please wait 1 seconds"));
		tick(1);
		assertTrue(type("chat Alex f").contains("<Alex> f"));
	}

	@Test
	public void timePlaceholdersAndLocationAreFilledIn() throws Exception {
		// English day and month names, so the check does not depend on the machine's locale.
		String expected = new SimpleDateFormat("dd-MM-yyyy EEEE MMMM yyyy", Locale.ENGLISH).format(new Date());
		String log = type("join Steve 1.5 64 -30.2 op", "chat Steve [DATE] [DAY] [MONTH] [YEAR] [TIME] [LOCATION]");
		// Block coordinates are floored: 1.5 gives 1, 64 stays 64, and -30.2 gives -31, not -30.
		assertTrue(log, log.matches("(?s).*<Steve> " + expected + " \\d\\d:\\d\\d:\\d\\d 1 / 64 / -31\n.*"));
	}

	@Test
	public void uuidTagsGiveEachNamesUuid() throws Exception {
		// The stray ")]" before the tags must be left as typed; Notch never joined, so his UUID is
		// the name-based one.
		String log = type("join Steve 0 0 0 op", "chat Steve ok)] [UUID(Notch)] [UUID(Steve)]");
		assertTrue(log, log.contains("<Steve> ok)] " + Bukkit.getOfflinePlayer("Notch").getUniqueId() + " "
				+ Bukkit.getOfflinePlayer("Steve").getUniqueId() + "\n"));
	}

	@Test
	public void randomTagsGiveANumberInTheirRange() throws Exception {
		// RANDOM(-2,-2) has equal bounds and can only give -2; the "a,b" and "ok)]" text must stay
		// untouched.
		String log = type("join Steve 0 0 0 op", "chat Steve a,b [RANDOM(-2,-2)] ok)] [RANDOM(1,6)]");
		assertTrue(log, log.matches("(?s).*<Steve> a,b -2 ok\\)] [1-6]\n.*"));
	}

	@Test
	public void formatAndColourCodesAreTranslatedAndAnEmptyLineDropped() throws Exception {
		String log = type("join Steve 0 0 0 op",
				"chat Steve %bold%italic%underlined%strike%obfuscated%reset%color(dark_red)a%color(light_purple)b &2c",
				"chat Steve %bold&c");
		// %color(dark_red) becomes the 4 code, light_purple the d code, and &2 the 2 code.
		assertTrue(log, log.contains("<Steve> \u00A7l\u00A7o\u00A7n\u00A7m\u00A7k\u00A7r\u00A74a\u00A7db \u00A72c\n"));
		// A line made only of format codes, with no visible text, must not be broadcast.
		assertFalse(log.contains("<Steve> \u00A7l\u00A7c"));
	}

	@Test
	public void ctsudoMakesAPlayerSayAMessageWithoutLiftingTheirCooldown() throws Exception {
		type("join Alex 0 0 0 op", "join Steve 0 0 0", "chat Steve first");
		tick(1);
		// Steve's cooldown from "first" is still running when the player and console versions of
		// ctsudo speak for him.
		String log = type("chat Alex /ctsudo Steve hello world", "ctsudo Steve again", "chat Steve own");
		assertTrue(log.contains("<Steve> hello world"));
		assertTrue(log.contains("<Steve> again"));
		// Both sudo lines went out, yet Steve's own line is still held, so ctsudo neither resets
		// nor lifts his cooldown.
		assertTrue(log, log.contains("Please wait 2 seconds"));
	}

	@Test
	public void malformedTagsBadNumbersAndUnknownColoursWarnThePlayer() throws Exception {
		// Each bad tag warns the sender while the line is still broadcast, such as "Steve", "1",
		// "x" and "y".
		String log = type("join Steve 0 0 0 op", "chat Steve [UUID(Steve", "chat Steve [RANDOM(1)]",
				"chat Steve x[RANDOM(1.5,3)]", "chat Steve y[RANDOM(6,1)]", "chat Steve %color(pink)z");
		assertTrue(log.contains("[to Steve] \u00A7cInvalid use! Use [UUID(<NAME>)] to specify a name!"));
		assertTrue(log.contains("<Steve> Steve\n"));
		assertTrue(log.contains("[to Steve] \u00A7cInvalid use! Use [RANDOM(<MINNUM>,<MAXNUM>)]"));
		assertTrue(log.contains("<Steve> 1\n"));
		assertTrue(log.contains("[to Steve] \u00A7cInvalid number!"));
		assertTrue(log.contains("<Steve> x\n"));
		assertTrue(log.contains("<Steve> y\n"));
		assertTrue(log.contains("[to Steve] \u00A7cInvalid use or color doesn't exist!"));
		// An unknown colour name leaves the text exactly as typed.
		assertTrue(log.contains("<Steve> %color(pink)z\n"));
	}

	@Test
	public void ctsudoRefusesBadUseNonOpsAndPlayersNotOnline() throws Exception {
		String log = type("join Steve 0 0 0", "ctsudo Steve", "chat Steve /ctsudo Steve hi", "ctsudo Notch hi");
		assertTrue(log.contains("\u00A7cUsage: /ctsudo <Player> <Message>"));
		assertTrue(log.contains("[to Steve] \u00A7cYou do not have enough perms!"));
		assertTrue(log.contains("\u00A7cThat player is not online!"));
		// None of the refused commands may put a line in Steve's name.
		assertFalse(log.contains("<Steve>"));
	}

	@Test
	public void updateCheckReportsWhatTheUpdateServerAnswers() throws Exception {
		String log = type("ctsudo");
		// With no update server running, the check fails yet enabling goes on, as the usage line
		// shows.
		assertTrue(log.contains("ERROR: Could not make the connection"));
		assertTrue(log.contains("Usage: /ctsudo"));
		assertTrue(enableWithUpdateServer("Alpha 1.1").contains("You have the latest version of ChatTools"));
		assertTrue(enableWithUpdateServer("Alpha 1.2").contains("outdated! You can download the latest version (Alpha 1.2)"));
		// An empty version still gets a 200 reply with an empty body, which the plug-in reports as
		// a failed connection.
		assertTrue(enableWithUpdateServer("").contains("ERROR: Could not make the connection"));
	}

	private String enableWithUpdateServer(String version) throws Exception {
		// Started before the Server is built so the check during enable finds it; 65332 is the
		// resource id the plug-in asks for.
		HttpsServer update = UpdateServer.start(Collections.singletonMap("65332", version));
		try {
			server = null;
			// No lines typed, so the result is only what enabling printed.
			return type();
		} finally {
			// Stopped even if enabling throws, freeing the port for the next call.
			update.stop(0);
		}
	}

}
