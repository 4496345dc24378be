/*
 * Drives the ItemDelete plug-in through StandInServer and asserts on the text it produces. Server
 * prints and the plug-in's log records share the buffer out. expect sends a batch of console
 * lines, flushes the log, checks the parts and then clears the buffer, so each check sees only the
 * output of its own batch. Config changes rewrite the data-folder config.yml and take effect only
 * after the console, which holds every permission, sends "itemdelete reload".
 */
package com.quaderia.itemdelete;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Runs the plug-in in the stand-in server, fed console lines; Steve has a golden apple in slot 3. */
class ItemDeleteTest {

    @TempDir
    File dir;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * This is the same named instance the plug-in logs to, because its logger is named after the
     * plug-in.
     */
    private final Logger logger = Logger.getLogger("ItemDelete");
    /**
     * StreamHandler buffers its records, so expect flushes it before reading out.
     */
    private final StreamHandler log = new StreamHandler(out, new SimpleFormatter());
    private StandInServer server;

    @BeforeEach
    void start() throws Exception {
        // Keeps the records from also reaching the root handler's console output.
        logger.setUseParentHandlers(false);
        logger.addHandler(log);
        server = new StandInServer(dir, new PrintStream(out, true, StandardCharsets.UTF_8));
        server.start();
        // Given no parts to check; the call also clears everything printed during startup.
        expect("join Steve\ngive Steve 3 GOLDEN_APPLE");
    }

    /** Feeds one console line for each line of the text and checks that the output holds each part. */
    private String expect(String lines, String... parts) {
        // An empty text still yields one blank line, which handle skips, so expect("") only
        // flushes and reads.
        for (String line : lines.split("\n")) {
            server.handle(line);
        }
        log.flush();
        String printed = out.toString(StandardCharsets.UTF_8);
        out.reset();
        for (String part : parts) {
            assertTrue(printed.contains(part), printed);
        }
        return printed;
    }

    /** Edits the config file as a user would; "itemdelete reload" applies it. */
    private void edit(String from, String to) throws Exception {
        // Replaces every occurrence. When from is absent it changes nothing and gives no error, so
        // the shipped value stays in force.
        Files.writeString(config(), Files.readString(config()).replace(from, to));
    }

    private Path config() {
        return dir.toPath().resolve("plugins/ItemDelete/config.yml");
    }

    @Test
    void enablingWritesTheShippedConfigAndStopDisables() throws Exception {
        // Read relative to the working directory, so the test must run from the project root.
        assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(config()));
        server.stop();
        expect("", "ItemDelete has been disabled!");
    }

    @Test
    void usageShowsTheVersionAndTheDeleteAction() {
        expect("itemdelete", "ItemDelete §7v1.0", "configured: §eDROP");
        expect("itemdelete what", "/itemdelete toggle", "configured: §eDROP");
    }

    @Test
    void toggleSwitchesDeleteModeForPermittedPlayersOnly() throws Exception {
        expect("as Steve itemdelete toggle", "[Steve] §aDelete mode enabled!");
        expect("as Steve itemdelete toggle", "[Steve] §cDelete mode disabled!");
        expect("itemdelete toggle", "Only players can toggle delete mode.");
        edit("require-permission: false", "require-permission: true");
        // Steve's two toggles left delete mode off, and the refused third toggle keeps it off, so
        // the click is allowed.
        expect("itemdelete reload\nas Steve itemdelete toggle\nclick Steve 3 DROP", "[Steve] §cNo permission.", "allowed, slot 3");
    }

    @Test
    void reloadAppliesTheEditedConfigForAdminsOnly() throws Exception {
        edit("delete-action: DROP", "delete-action: LEFT");
        // Steve holds no permission nodes, so his reload is refused and DROP stays the delete
        // action until the console reloads below.
        expect("as Steve itemdelete toggle\nas Steve itemdelete reload", "[Steve] §cNo permission.");
        expect("click Steve 3 DROP", "Press again", "cancelled, slot 3: GOLDEN_APPLE");
        expect("itemdelete reload", "§aReloaded.");
        expect("click Steve 3 DROP", "allowed, slot 3: GOLDEN_APPLE");
    }

    @Test
    void twoDropPressesOnOneSlotDeleteTheItem() {
        expect("as Steve itemdelete toggle\nclick Steve 3 DROP", "[Steve] sound BLOCK_NOTE_BLOCK_PLING",
                "within 1.5s to confirm deletion of §eGolden Apple", "cancelled, slot 3: GOLDEN_APPLE");
        expect("click Steve 3 DROP", "[Steve] sound ENTITY_ITEM_BREAK",
                "§eGolden Apple §ahas been deleted.", "cancelled, slot 3: empty");
        // With Alex's 41 slots open, raw 3 is Alex's slot 3 and raw 44 is Steve's slot 44 - 41 =
        // 3. Steve's stone survives, so the press on Alex's slot did not count as the first of two
        // presses.
        expect("give Steve 3 STONE\njoin Alex\ngive Alex 3 STONE\nopen Steve Alex\nclick Steve 3 DROP\nclick Steve 44 DROP", "slot 44: STONE");
    }

    @Test
    void quittingEndsDeleteModeAndThePendingPress() {
        // Steve rejoins with the same offline-mode id, so the allowed click shows that delete mode
        // ended with the quit.
        expect("as Steve itemdelete toggle\nclick Steve 3 DROP\nquit Steve\njoin Steve\ngive Steve 3 GOLDEN_APPLE\nclick Steve 3 DROP",
                "allowed, slot 3: GOLDEN_APPLE");
        // This is a prompt, not a deletion, so the press made before quitting was dropped.
        expect("as Steve itemdelete toggle\nclick Steve 3 DROP", "Press again", "cancelled, slot 3: GOLDEN_APPLE");
    }

    @Test
    void clicksOutsideTheRulesAreLeftAlone() throws Exception {
        expect("click Steve 3 DROP", "allowed, slot 3: GOLDEN_APPLE");
        expect("as Steve itemdelete toggle\nclick Steve 3 LEFT", "allowed, slot 3: GOLDEN_APPLE");
        expect("click Steve 5 DROP", "allowed, slot 5: empty");
        edit("list: []", "list: [nether]");
        // The shipped mode is BLACKLIST and the list now names Alex's world, so his click passes.
        expect("itemdelete reload\njoin Alex nether\ngive Alex 3 STONE\nas Alex itemdelete toggle\nclick Alex 3 DROP", "allowed, slot 3: STONE");
        edit("mode: BLACKLIST", "mode: whitelist");
        // Steve's world is not on the whitelist, so his click passes even though he toggled delete
        // mode on above.
        expect("itemdelete reload\nclick Steve 3 DROP", "allowed, slot 3: GOLDEN_APPLE");
    }

    @Test
    void blacklistedItemsAndMissingPermissionAreRefusedButCancelled() throws Exception {
        edit("blacklisted-items: []", "blacklisted-items: [golden_apple]");
        // The refusal still cancels the click, so the apple is neither dropped nor deleted.
        expect("itemdelete reload\nas Steve itemdelete toggle\nclick Steve 3 DROP", "You cannot delete this item!", "cancelled, slot 3: GOLDEN_APPLE");
        edit("require-permission: false", "require-permission: true");
        expect("itemdelete reload\ngive Steve 4 STONE\nclick Steve 4 DROP", "No permission.", "cancelled, slot 4: STONE");
        expect("perm Steve itemdelete.use\nclick Steve 4 DROP", "Press again");
    }

    @Test
    void confirmationRestartsOnAnotherSlotOrAfterTheWindow() throws Exception {
        expect("give Steve 4 STONE\nas Steve itemdelete toggle\nclick Steve 3 DROP\nclick Steve 4 DROP",
                "deletion of §eStone", "cancelled, slot 4: STONE");
        edit("time-window-ms: 1500", "time-window-ms: 5");
        // 5 ms is 0.005 s, which is shown with one decimal as 0.0s.
        expect("itemdelete reload\nclick Steve 3 DROP", "within 0.0s");
        // Outlasts the 5 ms window, so the next press on slot 3 prompts again.
        Thread.sleep(20);
        expect("click Steve 3 DROP", "Press again", "cancelled, slot 3: GOLDEN_APPLE");
    }

    @Test
    void singlePressWithoutToggleDeletesAndShowsTheDisplayName() throws Exception {
        edit("enabled: true", "enabled: false");
        edit("require-toggle: true", "require-toggle: false");
        // The text after the material becomes the display name, which the message shows instead of
        // the material name.
        expect("itemdelete reload\ngive Steve 4 DIAMOND Shiny Gem\nclick Steve 4 DROP", "§eShiny Gem §ahas been deleted.", "cancelled, slot 4: empty");
    }

    @Test
    void invalidDeleteActionFallsBackToDropAndNoneSilencesTheSound() throws Exception {
        edit("delete-action: DROP", "delete-action: nonsense");
        edit("confirm-prompt-sound: BLOCK_NOTE_BLOCK_PLING", "confirm-prompt-sound: none");
        String printed = expect("itemdelete reload\nas Steve itemdelete toggle\nclick Steve 3 DROP",
                "Invalid click type in config: nonsense", "Press again");
        // Log lines count too, so no output line may mention a sound.
        assertFalse(printed.contains("sound"), printed);
    }
}
